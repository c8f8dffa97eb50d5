/*
 * Shows a top-aligned dialog with a swipeable pager of event images taken from an EventPkgEntity,
 * plus a row of dots when there is more than one page. Setup follows the layout passes. onCreate
 * inflates the layout and registers a listener on the root view. initViewPager, which needs the
 * root's measured width, sizes the pager and builds one page per event. PagerLayoutListener then
 * calls addIndicators once the pager itself has been laid out. Events with no cached bitmap are
 * loaded through ImageUtil, with an ImageLoadCallback for the result. Tapping a page dismisses the
 * dialog and hands that event to the ItemSelectListener.
 */
package com.gardatec.android.qqplugin.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.entity.EventEntity;
import com.gardatec.android.qqplugin.entity.EventPkgEntity;
import com.gardatec.android.qqplugin.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerDialog extends Dialog implements ViewPager.OnPageChangeListener {
    private Context context;
    private EventPkgEntity data;
    /**
     * Event list taken from the package in the constructor; it stays null when no package is
     * given, and buildPages and onPageScrolled then do nothing.
     */
    private List<EventEntity> items;
    /**
     * One RelativeLayout per event, in event order, filled by buildPages; its size decides whether
     * addIndicators draws any dots.
     */
    ArrayList<RelativeLayout> pageLayouts = new ArrayList<RelativeLayout>();

    /**
     * Read by ItemClickListener when a page is tapped; if it is null, a tap only dismisses the
     * dialog.
     */
    ItemSelectListener listener;

    public ImagePagerDialog(Context context, int theme, EventPkgEntity pkg, ItemSelectListener itemsSelectListener) {
        super(context, theme);
        this.context = context;
        data = pkg;
        if (data != null) {
            items = data.getEvents();
        }
        listener = itemsSelectListener;
    }

    /**
     * Created only by addIndicators, so it stays null with a single page, and updateIndicator then
     * returns early.
     */
    private ArrayList<ImageView> dotViews;

    /**
     * Marks only the dot at pos as selected and ignores out-of-range positions; for example, pos 3
     * with three dots changes nothing.
     */
    private void updateIndicator(int pos) {
        if (dotViews == null || dotViews.size() == 0 || pos < 0 || pos >= dotViews.size()) {
            return;
        }
        for (int i = 0; i < dotViews.size(); i++) {
            ImageView iv = dotViews.get(i);
            if (i == pos) {
                iv.setSelected(true);
            } else {
                iv.setSelected(false);
            }
        }
    }

    /**
     * Package-private so that PagerLayoutListener can call it after the pager's layout, when getY
     * and getMeasuredHeight hold real values.
     */
    void addIndicators(View pager) {
        if (context == null || pager == null || pageLayouts == null || pageLayouts.size() <= 1) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        RelativeLayout contentView = (RelativeLayout) findViewById(R.id.root);
        LinearLayout indicators = new LinearLayout(context);
        RelativeLayout.LayoutParams indicatorLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The top margin puts the dot row 15dp above the pager's bottom edge, overlapping the
        // image; for example, density 2, pager y 80px and height 600px give 80 + 600 − 30 = 650px.
        indicatorLp.setMargins(0, (int) (pager.getY() + pager.getMeasuredHeight() - 15 * density), 0, 0);

        indicators.setLayoutParams(indicatorLp);
        dotViews = new ArrayList<ImageView>();
        LinearLayout.LayoutParams paramsLight = new LinearLayout.LayoutParams((int) (5 * density),
                (int) (5 * density));
        for (int i = 0; i < pageLayouts.size(); i++) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(R.drawable.pagecontrol_indicator_bg);
            // The first dot starts selected to match the pager's first page; each later dot gets a
            // 5dp left gap.
            if (i != 0) {
                paramsLight.setMargins((int) (5 * density), 0, 0, 0);
            } else {
                iv.setSelected(true);
            }
            iv.setLayoutParams(paramsLight);
            dotViews.add(iv);
            indicators.addView(iv);
        }
        contentView.addView(indicators);
    }

    private void initWindow() {
        getWindow().setGravity(Gravity.TOP);
        View closeBtn = findViewById(R.id.close);
        closeBtn.setOnClickListener(new DismissClickListener(this));
    }

    /**
     * Must run after the root view has been measured, because the page width comes from its
     * measured width; before layout that width is 0 and the page size would be negative.
     */
    final void initViewPager() {
        if(context==null) return;
        ViewPager pager = new ViewPager(context);
        float density = context.getResources().getDisplayMetrics().density;
        RelativeLayout contentView = (RelativeLayout) findViewById(R.id.root);
        // A page is the root width minus 28dp on each side; for example, 720px at density 2 gives
        // 720 − 112 = 608px, and a ratio of 1.5 makes it 912px tall.
        float pageWidth = contentView.getMeasuredWidth() - 28 * density * 2;
        float ratio = getPageRatio();
        float pageHeight = pageWidth * ratio;
        RelativeLayout.LayoutParams pageLp = new RelativeLayout.LayoutParams((int) (pageWidth), (int) (pageHeight));
        pageLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        pageLp.setMargins(0, (int) (40 * density), 0, 0);
        pageLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        pager.setLayoutParams(pageLp);

        ImagePagerAdapter adapter = new ImagePagerAdapter(this);

        buildPages();

        pager.setAdapter(adapter);

        contentView.addView(pager);

        pager.setOnPageChangeListener(this);

        View closeBtn = findViewById(R.id.close);
        // The pager was just added after the close button, so it would be drawn over it; bringing
        // the button to the front keeps it visible and tappable.
        closeBtn.bringToFront();
        // The dots need the pager's final position and height, so they are added from a layout
        // listener rather than here.
        pager.getViewTreeObserver().addOnGlobalLayoutListener(new PagerLayoutListener(this, pager));
    }

    /**
     * 构建Pager
     */
    private void buildPages() {
        // Without a context or an event list no pages are made, so the pager stays empty and
        // addIndicators draws no dots.
        if (context == null || items == null) {
            return;
        }
        if (pageLayouts == null) {
            pageLayouts = new ArrayList<RelativeLayout>();
        }
        for (int i = 0; i < items.size(); i++) {
            EventEntity item = items.get(i);
            RelativeLayout pageView = new RelativeLayout(context);
            pageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setOnClickListener(new ItemClickListener(this, item));
            // An event that already holds a bitmap, for example one stored by ImageLoadCallback,
            // is shown at once with no spinner and no download.
            if (item.getPicBitmap() != null) {
                imageView.setImageBitmap(item.getPicBitmap());
                pageView.addView(imageView);
            } else {
                // Otherwise a centred spinner sits over the page until ImageLoadCallback puts in
                // the bitmap and hides the spinner.
                ProgressBar progressBar = new ProgressBar(context);
                RelativeLayout.LayoutParams pros = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                pros.addRule(RelativeLayout.CENTER_IN_PARENT);
                progressBar.setLayoutParams(pros);
                ImageUtil imageFileUtil = ImageUtil.getInstance(context);

                imageFileUtil.loadBitmaps(item.getPicUrl(), new ImageLoadCallback(this, imageView, item, progressBar));
                pageView.addView(imageView);
                pageView.addView(progressBar);
            }
            pageLayouts.add(pageView);
        }

    }

    /**
     * 取所有图片高宽比的最大值；有图片但都没有有效尺寸时取默认值，没有图片时为0
     *
     * @return 图片高度与宽度的比值
     */
    public float getPageRatio() {
        float max = 0;
        if (data != null) {
            List<EventEntity> items = data.getEvents();
            if (items != null && items.size() != 0) {
                for (int i = 0; i < items.size(); i++) {
                    EventEntity item = items.get(i);
                    // Events with a width or height of zero or less are skipped, so they never
                    // affect the ratio and never reach the division.
                    if (item.getPicWidth() <= 0 || item.getPicHeight() <= 0) {
                        continue;
                    }
                    max = Math.max(max, (item.getPicHeight() / item.getPicWidth()));
                }
                if (max == 0) {
                    max = 1.2068965f;
                }
            }
        }
        return max;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initWindow, because initWindow looks up the close button
        // in the inflated layout.
        setContentView(R.layout.tenpay_image_pager_layout);
        initWindow();

        //监听ContentView的绘制过程，在接收到绘制结果时就调用initViewPager
        View contentView = findViewById(R.id.root);
        ViewTreeObserver vto = contentView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new LayoutReadyListener(this, contentView));

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // items.size() may be <= position
        if (data != null && items != null && position < items.size()) {
            // Scrolling onto a page marks its event as clicked and moves the selected dot there;
            // ViewPager calls this many times during a swipe, not only when a page settles.
            items.get(position).setClicked(true);
            updateIndicator(position);
        }
    }

    /**
     * Left empty; the dots are driven from onPageScrolled instead.
     */
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
