/*
 * Holds one transaction log entry (title, time, amount) tied to the BusCardTransLogActivity that
 * created it. Equality and hashing use the activity, amount and time but ignore title, so two
 * entries that differ only in title are equal.
 */
package com.gardatec.android.qqplugin.activity;

class TransLogItem { TransLogItem(BusCardTransLogActivity busCardTransLogActivity) {
        this.activity = busCardTransLogActivity;
    }

    public String title;
    public String time;
    public String amount;

    private BusCardTransLogActivity getActivity()
    {
        return this.activity;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        TransLogItem localTransLogItem = (TransLogItem)obj;
        // The activity is dereferenced without a check, so equals requires it to be non-null.
        if (!getActivity().equals(localTransLogItem.getActivity())) {
            return false;
        }
        // Two null amounts count as equal; a null against a non-null amount does not.
        if (this.amount == null) {
            if (localTransLogItem.amount != null) {
                return false;
            }
        } else if (!this.amount.equals(localTransLogItem.amount)) {
            return false;
        }
        if (this.time == null) {
            return localTransLogItem.time == null;
        }
        return this.time.equals(localTransLogItem.time);
    }

    @Override
    public int hashCode() {
        // Combines activity, amount and time with the usual multiplier of 31, and a null field
        // adds 0. Because it uses the same fields as equals, equal items always hash alike.
        int i = 1 * 31 + this.activity.hashCode();
        int j;
        if (this.amount == null) {
            j = 0;
        } else {
            j = this.amount.hashCode();
        }
        int k = j + i * 31;
        int m;
        if (this.time == null) {
            m = 0;
        } else {
            m = this.time.hashCode();
        }
        return m + k * 31;
    }

    @Override
    public String toString() {
        return "LogItem [mTime=" + this.time + ", mAmount=" + this.amount + "]";
    }

    final BusCardTransLogActivity activity;
}
