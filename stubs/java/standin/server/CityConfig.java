// Part of the bus-card server stand-in (the outside server the plug-in talks to; not this
// project's code): the city card configuration it hands out in init_sdk's "data" (a JSON array,
// one entry per city card: texts, amounts, flags in "conf", and the APDUs in "inst" that the
// plug-in's card reader sends), and the same rules applied on the server side to the raw card
// answers the plug-in uploads (city and card number from the issuer file EF15).
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CityConfig {

    /** Version of the configuration; a client that reports it already has it gets no "data". */
    static final int GLOBAL_VER = 3;

    /** Hex-character range of the city code and of the card number in the EF15 answer. */
    static final int CITY_START = 0;
    static final int CITY_END = 4;
    static final int CARDNO_START = 24;
    static final int CARDNO_END = 40;

    static final String SELECT = "00A40000021001";
    static final String READ_EF15 = "00B0950000";
    /** The card's inner number: the 8 bytes of EF15 from byte 12. */
    static final String READ_INNER_NO = "00B0950C08";
    static final String BALANCE = "805C000204";
    static final String READ_LOG = "00B20%sC400,";

    final int cityCode;
    final int standardCode;
    final String cardName;
    final String terminal;
    /** Amounts offered, in yuan. */
    final int[] payAmounts;
    final int defaultPay;
    /** Highest balance after a load, in yuan. */
    final int balanceLimit;

    private CityConfig(int cityCode, int standardCode, String cardName, String terminal, int[] payAmounts,
            int defaultPay, int balanceLimit) {
        this.cityCode = cityCode;
        this.standardCode = standardCode;
        this.cardName = cardName;
        this.terminal = terminal;
        this.payAmounts = payAmounts;
        this.defaultPay = defaultPay;
        this.balanceLimit = balanceLimit;
    }

    static final List<CityConfig> ALL = Arrays.asList(
            new CityConfig(2150, 215000, "港城交通卡", "215000000001", new int[] {10, 20, 30, 50, 100}, 50, 1000),
            new CityConfig(3301, 330100, "湖城一卡通", "330100000001", new int[] {20, 50, 100, 200}, 50, 1000));

    static CityConfig byStandardCode(int code) {
        for (CityConfig c : ALL) {
            if (c.standardCode == code) {
                return c;
            }
        }
        return null;
    }

    /** The card number in an EF15 answer (hex with status word), or null. */
    static String cardNoOf(String ef15Rapdu) {
        if (ef15Rapdu == null || !ef15Rapdu.toUpperCase().endsWith("9000") || ef15Rapdu.length() < CARDNO_END + 4) {
            return null;
        }
        return ef15Rapdu.substring(CARDNO_START, CARDNO_END);
    }

    /** The city code in an EF15 answer, or -1. */
    static int cityOf(String ef15Rapdu) {
        if (ef15Rapdu == null || !ef15Rapdu.toUpperCase().endsWith("9000") || ef15Rapdu.length() < CITY_END + 4) {
            return -1;
        }
        try {
            return Integer.parseInt(ef15Rapdu.substring(CITY_START, CITY_END));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    boolean offers(int feeFen) {
        for (int a : payAmounts) {
            if (a * 100 == feeFen) {
                return true;
            }
        }
        return false;
    }

    Map<String, Object> toJson() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("city_code", cityCode);
        m.put("standard_code", standardCode);
        m.put("card_name", cardName);
        m.put("card_type", "CPU");
        m.put("terminal", terminal);
        m.put("tel", "400-000-" + cityCode);
        StringBuilder amounts = new StringBuilder();
        for (int a : payAmounts) {
            amounts.append(amounts.length() > 0 ? "|" : "").append(a);
        }
        m.put("pay_amount", amounts.toString());
        m.put("default_pay", defaultPay);
        m.put("registphone_title", "验证手机号");
        m.put("registphone_agree", "同意《" + cardName + "实名服务协议》");
        m.put("registphone_agree_url", "https://www.gardatec.com/buscard/agreement.html");

        Map<String, Object> conf = new LinkedHashMap<String, Object>();
        conf.put("recharge_flag", 1);
        conf.put("balance_limit", balanceLimit);
        conf.put("balance_limit_flg", 1);
        conf.put("recharge_type", 0);
        conf.put("recharge_check", 1);
        conf.put("consume_check", 0);
        conf.put("refund_flg", 0);
        conf.put("redicard_count", 3);
        conf.put("recharge_init", 1);
        conf.put("currency", "156");
        conf.put("report_doubt_flg", 1);
        conf.put("upload_flg", 1);
        conf.put("recharge_count", 3);
        m.put("conf", conf);

        List<Object> inst = new ArrayList<Object>();
        inst.add(inst(1, set("select", SELECT, "", 0, 0)));
        inst.add(inst(2, set("city", READ_EF15, "offset", CITY_START, CITY_END),
                set("balance", BALANCE, "parseBalance", 0, 4),
                set("log", READ_LOG, "", 0, 0),
                set("cardno", READ_EF15, "offset", CARDNO_START, CARDNO_END)));
        inst.add(inst(3, set("verify", READ_EF15, "", 0, 0)));
        inst.add(inst(5, set("inner_no", READ_INNER_NO, "", 0, 0)));
        inst.add(inst(4, set("doubt_balance", BALANCE, "", 0, 0), set("doubt_log", "00B201C400", "", 0, 0)));
        m.put("inst", inst);
        return m;
    }

    private static Map<String, Object> inst(int type, Map<?, ?>... set) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("inst_type", type);
        m.put("inst_set", Arrays.asList((Object[]) set));
        return m;
    }

    private static Map<String, Object> set(String name, String inst, String alg, int start, int end) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("name", name);
        m.put("inst", inst);
        m.put("alg_type", alg);
        m.put("start", start);
        m.put("end", end);
        return m;
    }

    static String dataJson() {
        List<Object> all = new ArrayList<Object>();
        for (CityConfig c : ALL) {
            all.add(c.toJson());
        }
        return Wire.json(all);
    }
}
