/*
 * Shows a dialog that pages horizontally through the pictures of an event package, with a close
 * icon, a row of dots when there is more than one page, and a tap handler on each picture.
 * onCreate inflates the layout and wires the close icon, then waits for the first global layout so
 * the root's measured width is known before addContent builds the ViewPager. A second one-shot
 * layout listener on the pager then adds the dots under it. createViewList turns each event entity
 * into a page, loading missing pictures asynchronously and caching them back on the entity.
 * Swiping marks the event under the page as browsed and moves the selected dot; tapping a picture
 * dismisses the dialog and hands its entity to the EventDialogListener.
 */
package com.gardatec.android.qqplugin.control;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.entity.EventPackageEntity;
import com.gardatec.android.qqplugin.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class EventDialog extends Dialog implements ViewPager.OnPageChangeListener {
    /**
     * Fallback picture size, used only for its height/width ratio of 700/580 ≈ 1.21 when no event
     * carries a usable size.
     */
    private static final float DEFAULT_EVENT_PIC_WIDTH = 580;
    private static final float DEFAULT_EVENT_PIC_HEIGHT = 700;

    private EventPackageEntity mEventPackageEntity;
    /**
     * Same list the package returns from getEvents; it stays null when the dialog is built without
     * a package, which makes createViewList add no pages.
     */
    private List<EventPackageEntity.EventEntity> mEntities;
    /**
     * One prebuilt page per event, in event order; the adapter hands these views out directly, so
     * the page index equals the event index.
     */
    private ArrayList<RelativeLayout> mContentList = new ArrayList<RelativeLayout>();
    private Context mContext;
    /**
     * Filled by addSelector only when there are two or more pages; until then selectDot does
     * nothing.
     */
    private ArrayList<ImageView> mDots; // 记录滚动点的相关信息
    private EventDialogListener mListener;

    public EventDialog(Context context, int theme, EventPackageEntity entity, EventDialogListener listener) {
        super(context, theme);
        mContext = context;
        mEventPackageEntity = entity;
        if (mEventPackageEntity != null) {
            mEntities = mEventPackageEntity.getEvents();
        }
        mListener = listener;
    }

    /**
     * Leaves package, events and listener null: the dialog then shows only its layout and close
     * icon, with a zero-height pager and no pages.
     */
    public EventDialog(Context context) {
        super(context);
        mContext = context;
    }

    public EventDialog(Context context, EventPackageEntity entity, EventDialogListener listener) {
        super(context);
        mContext = context;
        mEventPackageEntity = entity;
        if (mEventPackageEntity != null) {
            mEntities = mEventPackageEntity.getEvents();
        }
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qb_tenpay_bus_dialog_event);
        // init must run after setContentView, since it looks up the close icon in the inflated
        // layout.
        init();
        final View rootLayout = findViewById(R.id.rl_dialog);
        ViewTreeObserver discObserver = rootLayout.getViewTreeObserver();
        // Measured sizes are 0 before the first layout pass, and addContent sizes the pager from
        // the root's measured width, so that step is deferred until then.
        discObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the pager is added only once; adding it changes the layout and
                // would otherwise fire this listener again.
                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                addContent();
            }
        });
    }

    private void init() {
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.TOP);
        View imageClose = findViewById(R.id.iv_close);
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDialog.this.dismiss();
            }
        });
    }

    /**
     * 设置事件包内容，图片和滚动小点
     */
    private void addContent() {
        if (mContext == null) {
            return;
        }

        final ViewPager viewPager = new ViewPager(mContext);
        final float density = mContext.getResources().getDisplayMetrics().density;
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rl_dialog);
        // Pager width is the root width less a 28dp inset on each side, and its height follows the
        // tallest picture ratio. Example: a root of 1080 px at density 3 gives 1080 - 168 = 912 px
        // wide, and with the default ratio about 912 × 1.21 ≈ 1100 px tall.
        float pagerWidth = rootLayout.getMeasuredWidth() - 2 * 28 * density;
        float pagerheight = pagerWidth * calContentSizeRatio();
        LayoutParams pagerlp = new LayoutParams((int) pagerWidth, (int) pagerheight);
        pagerlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        pagerlp.setMargins(0, (int) (40 * density), 0, 0);
        pagerlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        viewPager.setLayoutParams(pagerlp);

        // Pages are the prebuilt layouts themselves, so isViewFromObject is an identity check and
        // instantiateItem/destroyItem only attach and detach them from the pager.
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return (mContentList == null) ? 0 : mContentList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                if (mContentList != null) {
                    container.addView(mContentList.get(position));
                    return mContentList.get(position);
                }
                return null;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if (mContentList != null) {
                    container.removeView(mContentList.get(position));
                }
            }
        };

        // Pages must exist before setAdapter, because the adapter reads its count from
        // mContentList and is never notified of later changes.
        createViewList();
        viewPager.setAdapter(adapter);
        rootLayout.addView(viewPager);
        viewPager.setOnPageChangeListener(this);

        View imageClose = findViewById(R.id.iv_close);
        // The pager is added after the layout was inflated and would sit above the close icon;
        // bringing the icon forward keeps it visible and tappable.
        imageClose.bringToFront();

        // The dots are placed from the pager's Y position and measured height, which are only
        // known after the pager itself has been laid out.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                addSelector(viewPager);
            }
        });
    }

    /**
     * 创建滚动显示的内容
     */
    private void createViewList() {
        if (mContext == null || mEntities == null) {
            return;
        }

        if (mContentList == null) {
            mContentList = new ArrayList<RelativeLayout>();
        }

        for (int pos = 0; pos < mEntities.size(); pos++) {
            final EventPackageEntity.EventEntity entity = mEntities.get(pos);
            RelativeLayout layout = new RelativeLayout(mContext);
            LayoutParams layout_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(layout_lp);

            final ImageView imageView = new ImageView(mContext);
            LayoutParams iv_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(iv_lp);
            // Tapping a picture dismisses the dialog before reporting that page's entity, so the
            // listener runs with the dialog already closing.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventDialog.this.dismiss();
                    if (mListener != null) {
                        mListener.onEventPicClicked(entity);
                    }
                }
            });
            // A bitmap cached on the entity by an earlier load is shown at once; otherwise a
            // centred ProgressBar covers the page until the download finishes.
            if (entity.getPic() != null) {
                imageView.setImageBitmap(entity.getPic());
                layout.addView(imageView);
            } else {
                final ProgressBar progressBar = new ProgressBar(mContext);
                LayoutParams pb_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                pb_lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                progressBar.setLayoutParams(pb_lp);
                ImageUtil.getInstance(mContext).loadBitmaps(entity.getPic_url(), new ImageUtil.ImageDataCallback() {
                    @Override
                    public void onComplete(String url, Bitmap bmp) {
                        if (imageView == null || entity == null || progressBar == null) {
                            return;
                        }

                        // On success the bitmap is shown, the spinner hidden and the bitmap stored
                        // on the entity so a later dialog skips the download; a null url or bitmap
                        // closes the whole dialog.
                        if (url != null && bmp != null) {
                            imageView.setImageBitmap(bmp);
                            imageView.postInvalidate();
                            progressBar.setVisibility(View.GONE);
                            entity.setPic(bmp);
                        }
                        else {
                            EventDialog.this.dismiss(); // 图片加载失败则关闭事件包
                        }
                    }
                });
                // The ImageView is added before the ProgressBar so the spinner draws on top of it
                // while loading.
                layout.addView(imageView);
                layout.addView(progressBar);
            }
            mContentList.add(layout);
        }
    }

    /**
     * 计算统一图片的高/宽
     * 
     * @return 统一图片的高/宽
     */
    public float calContentSizeRatio() {
        // Taking the largest height/width over all events makes the page tall enough for the
        // tallest picture at full pager width. Events with a non-positive width or height are
        // skipped, and a 0 result falls back to the default ratio. It returns 0 without a package
        // or with no events, which gives the pager zero height.
        if (mEventPackageEntity == null) {
            return 0.0f;
        }
        List<EventPackageEntity.EventEntity> allEventEntities = mEventPackageEntity.getEvents();
        if (allEventEntities == null || allEventEntities.size() == 0) {
            return 0.0f;
        }
        float ratioToFix = 0.0f;
        for (int i = 0; i < allEventEntities.size(); i++) {
            EventPackageEntity.EventEntity temp = allEventEntities.get(i);
            if (temp.getPic_width() <= 0 || temp.getPic_height() <= 0) {
                continue;
            }
            float tempRatio = temp.getPic_height() / temp.getPic_width();
            ratioToFix = Math.max(ratioToFix, tempRatio);
        }
        if (ratioToFix == 0.0f) {
            ratioToFix = DEFAULT_EVENT_PIC_HEIGHT / DEFAULT_EVENT_PIC_WIDTH;
        }
        return ratioToFix;
    }

    /**
     * 添加滚动小点
     */
    private void addSelector(View viewPager) {
        // Fewer than two pages need no position indicator, so no dots are added and mDots stays
        // null.
        if (mContext == null || viewPager == null || mContentList == null || mContentList.size() <= 1) {
            return;
        }

        float scale = mContext.getResources().getDisplayMetrics().density;
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rl_dialog);

        LinearLayout mLinearLayout = new LinearLayout(mContext);
        LayoutParams selector_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        selector_lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The top margin puts the dot row 15dp above the pager's bottom edge, so the dots overlay
        // the lower part of the picture.
        float marginTop = viewPager.getY() + viewPager.getMeasuredHeight() - 15 * scale;
        selector_lp.setMargins(0, (int) marginTop, 0, 0);
        mLinearLayout.setLayoutParams(selector_lp);
        mDots = new ArrayList<ImageView>();

        // Dots are 5dp squares; each dot after the first gets a 5dp left gap.
        LinearLayout.LayoutParams point_lp = new LinearLayout.LayoutParams((int) (5 * scale), (int) (5 * scale));
        for (int pos = 0; pos < mContentList.size(); pos++) {
            ImageView point = new ImageView(mContext);
            point.setImageResource(R.drawable.dot_selector);
            if (pos != 0) { // 设置点与点之间的距离
                point_lp.setMargins((int) (5 * scale), 0, 0, 0);
            }
            else { // 第一个点为开始，设置选择
                point.setSelected(true);
            }
            point.setLayoutParams(point_lp);
            mDots.add(point);
            mLinearLayout.addView(point);
        }
        rootLayout.addView(mLinearLayout);
    }

    /**
     * 控制小点以便显示当前内容
     */
    private void selectDot(int position) {
        // Out-of-range positions, and calls before addSelector has created dots, are ignored.
        if (mDots == null || mDots.size() == 0 || position < 0 || position >= mDots.size()) {
            return;
        }
        for (int i = 0; i < mDots.size(); i++) {
            ImageView point = mDots.get(i);
            if (i == position) {
                point.setSelected(true);
            }
            else {
                point.setSelected(false);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left edge of the current scroll, so an event is marked
        // browsed and its dot selected as soon as its page is reached; the size check skips
        // positions beyond the event list.
        if (mEventPackageEntity != null && mEntities != null && position < mEntities.size()) {
            EventPackageEntity.EventEntity entity = mEntities.get(position);
            entity.setHas_browsed(true);
            selectDot(position);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Called after the dialog is dismissed, with the event whose picture was tapped.
     */
    public interface EventDialogListener {    // 定义点击事件接口
        public void onEventPicClicked(EventPackageEntity.EventEntity entity);
    }
}
