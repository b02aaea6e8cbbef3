/*
 * Turns an HTML string into styled text for a TextView, with images loaded in the background and
 * links routed through a replaceable click handler. transformHtml parses with Html.fromHtml, using
 * URLImageParser to give each img tag an empty URLDrawable that an AsyncTask fills later. It then
 * swaps every URLSpan for a CustomClickableSpan and every ImageSpan for a baseline-aligned
 * ImageWidthSpan. When it finds links, it also puts a touch listener on the view that maps a tap
 * to a text offset and fires the span under it. The modifyCustomSpansHandler overloads change the
 * handler, color or underline of the CustomClickableSpans already in a result.
 */
package com.zalnovio.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalnovio.app.Utils;
import com.zalnovio.app.utils.ImageLoader.ImageLoader;

import java.lang.ref.WeakReference;

public class HTMLParsing {
    private HTMLParsing() {
    }

    /**
     * The view must be a TextView, since it is cast for the image getter; a null string gives null
     * and leaves the view untouched.
     */
    public static CharSequence transformHtml(final View view, String htmlText) {
        if (htmlText == null) {
            return null;
        }
        // Html.fromHtml treats plain newlines as whitespace, so they become explicit line breaks
        // to keep the line structure.
        htmlText = htmlText.replace("\n", "<br/>");
        URLImageParser imageGetter = new URLImageParser((TextView) view, view.getContext());
        // Copying into a SpannableStringBuilder lets replaceURLSpan and replaceImageSpan edit this
        // same object in place, because they reuse any builder they are given.
        final SpannableStringBuilder sp = new SpannableStringBuilder(Html.fromHtml(htmlText, imageGetter, null));
        final int length = sp.length();
        ClickableSpan[] clickableSpans = sp.getSpans(0, length, ClickableSpan.class);
        // URLSpan is a ClickableSpan, so any link in the HTML installs the listener; with no links
        // the view's existing touch listener is kept.
        if (clickableSpans != null && clickableSpans.length != 0) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (v instanceof TextView) {
                        TextView widgetView = (TextView) v;
                        // The text is read at touch time, so the listener sees the
                        // CustomClickableSpans that replaced the URLSpans after it was set up.
                        CharSequence text = widgetView.getText();
                        if (text instanceof Spanned) {
                            Spanned buffer = (Spanned) text;
                            int action = event.getAction();
                            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                                int x = (int) event.getX();
                                int y = (int) event.getY();

                                // Converts view coordinates to layout coordinates: padding is
                                // removed and scroll added, so a tap 10px right of a 16px left
                                // padding with no scroll gives x = -6, which falls left of the
                                // line.
                                x -= widgetView.getTotalPaddingLeft();
                                y -= widgetView.getTotalPaddingTop();

                                x += widgetView.getScrollX();
                                y += widgetView.getScrollY();

                                Layout layout = widgetView.getLayout();
                                int line = layout.getLineForVertical(y);
                                // Taps in the empty space beside a short line would otherwise map
                                // to that line's nearest character and open its link.
                                if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
                                    return false;
                                }
                                int off = layout.getOffsetForHorizontal(line, x);

                                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                                if (link.length != 0) {
                                    // DOWN is consumed without clicking so the view keeps
                                    // receiving the gesture, and the span fires only on the
                                    // matching UP.
                                    if (action == MotionEvent.ACTION_UP) {
                                        link[0].onClick(v);
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                    return false;
                }
            });
        }
        // A null handler makes every link use DefaultClickHandler.
        SpannableStringBuilder spanText = HTMLParsing.replaceURLSpan(sp, null);
        spanText = HTMLParsing.replaceImageSpan(view, spanText);
        return spanText;
    }

    /**
     * Returns null for null or empty input. Each image keeps its drawable, range and flags, but is
     * drawn on the baseline.
     */
    public static SpannableStringBuilder replaceImageSpan(View container, CharSequence src) {
        SpannableStringBuilder ssb = null;
        if (!TextUtils.isEmpty(src)) {
            if (src instanceof SpannableStringBuilder) {
                ssb = (SpannableStringBuilder) src;
            } else {
                ssb = new SpannableStringBuilder(src);
            }
            final int length = ssb.length();
            final ImageSpan[] spans = ssb.getSpans(0, length, ImageSpan.class);
            for (ImageSpan span : spans) {
                final ImageWidthSpan urlSpan = new ImageWidthSpan(container, span.getDrawable());
                // The new span is set before the old one is removed, reading start, end and flags
                // from the old span while it is still attached.
                ssb.setSpan(urlSpan, ssb.getSpanStart(span), ssb.getSpanEnd(span), ssb.getSpanFlags(span));
                ssb.removeSpan(span);
            }
        }
        return ssb;
    }

    /**
     * Returns null for null or empty input; otherwise the builder holds a CustomClickableSpan over
     * each former URLSpan, all sharing one handler.
     */
    public static SpannableStringBuilder replaceURLSpan(CharSequence src, CustomClickableSpan.OnClickListener clickHandler) {
        SpannableStringBuilder ssb = null;
        if (!TextUtils.isEmpty(src)) {
            if (src instanceof SpannableStringBuilder) {
                ssb = (SpannableStringBuilder) src;
            } else {
                ssb = new SpannableStringBuilder(src);
            }
            final int length = ssb.length();
            if (clickHandler == null) {
                clickHandler = DefaultClickHandler.getInstance();
            }
            URLSpan[] spans = ssb.getSpans(0, length, URLSpan.class);
            if (spans != null) {
                if (spans.length > 0) {
                    spans = ssb.getSpans(0, length, URLSpan.class);
                    for (URLSpan span : spans) {
                        final CustomClickableSpan urlSpan = new CustomClickableSpan(span.getURL());
                        urlSpan.setClickHandler(clickHandler);
                        ssb.setSpan(urlSpan, ssb.getSpanStart(span), ssb.getSpanEnd(span), ssb.getSpanFlags(span));
                        ssb.removeSpan(span);
                    }
                }
            }
        }
        return ssb;
    }

    /**
     * Affects only CustomClickableSpans, as made by replaceURLSpan, and does nothing for text that
     * is not Spanned. The spans hold the handler weakly, so the caller must keep it referenced.
     */
    public static void modifyCustomSpansHandler(CharSequence src, CustomClickableSpan.OnClickListener clickHandler) {
        if ((src == null) || !(src instanceof Spanned)) {
            return;
        }
        final Spanned span = (Spanned) src;
        final CustomClickableSpan[] spans = span.getSpans(0, src.length(), CustomClickableSpan.class);
        for (CustomClickableSpan customSpan : spans) {
            customSpan.setClickHandler(clickHandler);
        }
    }

    /**
     * Color 0 makes the span fall back to the paint's own link color; see updateDrawState.
     */
    public static void modifyCustomSpansHandler(CharSequence src, int linkColor, boolean underlined) {
        if ((src == null) || !(src instanceof Spanned)) {
            return;
        }
        final Spanned span = (Spanned) src;
        final CustomClickableSpan[] spans = span.getSpans(0, src.length(), CustomClickableSpan.class);
        for (CustomClickableSpan customSpan : spans) {
            customSpan.setLinkColor(linkColor);
            customSpan.setUnderline(underlined);
        }
    }

    public static void modifyCustomSpansHandler(CharSequence src, CustomClickableSpan.OnClickListener clickHandler, int linkColor, boolean underlined) {
        if ((src == null) || !(src instanceof Spanned)) {
            return;
        }
        final Spanned span = (Spanned) src;
        final CustomClickableSpan[] spans = span.getSpans(0, src.length(), CustomClickableSpan.class);
        for (CustomClickableSpan customSpan : spans) {
            customSpan.setClickHandler(clickHandler);
            customSpan.setLinkColor(linkColor);
            customSpan.setUnderline(underlined);
        }
    }

    private static class ImageWidthSpan extends ImageSpan {
        public ImageWidthSpan(View container, Drawable drawable) {
            super(drawable, ImageSpan.ALIGN_BASELINE);
        }
    }

    /**
     * Supplies Html.fromHtml with a placeholder per image source at once, so parsing never waits
     * on the network.
     */
    private static class URLImageParser implements Html.ImageGetter {
        Context context;
        TextView container;

        public URLImageParser(TextView textView, Context context) {
            this.context = context;
            this.container = textView;
        }

        @Override
        public Drawable getDrawable(String source) {
            // A fresh placeholder has empty bounds, so the image takes no space until
            // onPostExecute sizes it.
            final URLDrawable urlDrawable = new URLDrawable();
            ImageGetterAsyncTask getterTask = new ImageGetterAsyncTask(urlDrawable);
            getterTask.execute(source);
            return urlDrawable;
        }

        public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
            URLDrawable urlDrawable;

            private final static String TAG = "ImageGetterAsyncTask";

            public ImageGetterAsyncTask(URLDrawable d) {
                this.urlDrawable = d;
            }

            @Override
            protected Drawable doInBackground(String... args) {
                Drawable result = null;
                String source = args[0];
                Utils.Log.i(TAG, "Loading image for: " + source);
                // Runs off the main thread, so the synchronous load blocks only the task. A null
                // bitmap yields a null result, and onPostExecute then leaves the placeholder
                // empty.
                final Bitmap b = ImageLoader.getInstance().syncLoadImage(source);
                if (b != null) {
                    Bitmap s = Utils.UI.scaleBitmapDensity(b);
                    result = new BitmapDrawable(null, s);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Drawable result) {
                if (result != null) {
                    urlDrawable.setDrawable(result);
                    // Space available for the image is the measured width minus horizontal
                    // padding.
                    int containerWidth = container.getMeasuredWidth() - (container.getPaddingRight() + container.getPaddingLeft());
                    Rect bounds = new Rect(0, 0, Utils.UI.scaleFromDensity(result.getIntrinsicWidth()), Utils.UI.scaleFromDensity(result.getIntrinsicHeight()));

                    int width = bounds.width();

                    // Oversized images are scaled down uniformly: at 1200x800 in a 600px container
                    // the ratio 0.5 gives 600x400. Smaller images keep their size.
                    if (width > containerWidth) {
                        bounds.bottom = (int) ((float) bounds.bottom * ((float) containerWidth / width));
                        bounds.right = (int) ((float) bounds.right * ((float) containerWidth / width));
                    }

                    result.setBounds(bounds);

                    urlDrawable.setBounds(bounds);

                    // Setting the same text again makes the TextView lay out afresh, so the
                    // placeholder's new bounds are measured instead of its original empty size.
                    container.setText(container.getText(), TextView.BufferType.SPANNABLE);
                    container.invalidate();
                }
            }
        }
    }

    /**
     * Placeholder returned to Html.fromHtml; it draws nothing until the loaded drawable is set,
     * then delegates drawing to it.
     */
    private static class URLDrawable extends BitmapDrawable {
        private Drawable mDrawable;

        public Drawable getDrawable() {
            return mDrawable;
        }

        public void setDrawable(Drawable drawable) {
            mDrawable = drawable;
        }

        @Override
        public void draw(Canvas canvas) {
            if (mDrawable != null) {
                mDrawable.draw(canvas);
            }
        }
    }

    /**
     * Fallback handler shared by all links; it is held in a static field, so the weak reference in
     * CustomClickableSpan never loses it.
     */
    public static class DefaultClickHandler implements CustomClickableSpan.OnClickListener {
        private static DefaultClickHandler sInstance = null;

        private DefaultClickHandler() {
        }

        public synchronized static DefaultClickHandler getInstance() {
            if (sInstance == null) {
                sInstance = new DefaultClickHandler();
            }
            return sInstance;
        }

        @Override
        public boolean onClick(View view, URLSpan span, String url) {
            Utils.Navigation.openInternalBrowser(view.getContext(), url, true, null, null);

            return true;
        }
    }

    public static class CustomClickableSpan extends URLSpan {
        /**
         * Static defaults are copied into each span's fields at construction, so changing them
         * affects only spans created afterwards.
         */
        private static int DEFAULT_LINK_COLOR = 0;
        private static boolean DEFAULT_UNDERLINE = true;

        private boolean mUnderLined = DEFAULT_UNDERLINE;
        private int mLinkColor = DEFAULT_LINK_COLOR;

        public CustomClickableSpan(Parcel src) {
            super(src);
        }

        public CustomClickableSpan(String url) {
            super(url);
        }

        public static interface OnClickListener {
            boolean onClick(View view, URLSpan span, String url);
        }

        /**
         * Held weakly: if the listener is garbage collected, getClickHandler returns null and
         * clicks fall back to URLSpan's behavior.
         */
        private WeakReference<OnClickListener> mClickHandler = null;

        public static int getDefaultLinkColor() {
            return DEFAULT_LINK_COLOR;
        }

        public static void setDefaultLinkColor(int linkColor) {
            DEFAULT_LINK_COLOR = linkColor;
        }

        public static void setDefaultHaveUnderLine(boolean shouldHaveUnderLine) {
            DEFAULT_UNDERLINE = shouldHaveUnderLine;
        }

        public static boolean defaultHasUnderLine() {
            return DEFAULT_UNDERLINE;
        }

        public boolean getUnderline() {
            return mUnderLined;
        }

        public void setUnderline(boolean isUnderline) {
            this.mUnderLined = isUnderline;
        }

        public int getLinkColor() {
            return mLinkColor;
        }

        public void setLinkColor(int color) {
            this.mLinkColor = color;
        }

        public OnClickListener getClickHandler() {
            return (mClickHandler != null) ? mClickHandler.get() : null;
        }

        public void setClickHandler(OnClickListener clickHandler) {
            if (clickHandler == null) {
                mClickHandler = null;
            } else {
                mClickHandler = new WeakReference<OnClickListener>(clickHandler);
            }
        }

        @Override
        public void onClick(@NonNull View widget) {
            // The URLSpan's own click runs only when there is no handler or the handler returns
            // false.
            boolean clickHandled = false;
            final OnClickListener clickHandler = getClickHandler();
            if (clickHandler != null) {
                clickHandled = clickHandler.onClick(widget, this, getURL());
            }
            if (!clickHandled) {
                super.onClick(widget);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // 0 means no custom color, so the theme's link color from the paint is used.
            if (mLinkColor != 0) {
                ds.setColor(mLinkColor);
            } else {
                ds.setColor(ds.linkColor);
            }
            // False does not remove an underline the paint already has; it only skips adding one.
            if (mUnderLined) {
                ds.setUnderlineText(true);
            }
        }

    }

}
