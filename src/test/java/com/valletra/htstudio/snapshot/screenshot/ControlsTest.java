/*
 * Robolectric tests that give the app's custom views and its banner helper fixed pixel sizes, then
 * check child positions, sizes, drawn pixels and visibility. The static layout helper measures
 * with EXACTLY specs and places the view at the origin, so the only thing left to the view under
 * test is how it divides that space among its children. Other test classes reuse layout to make a
 * RecyclerView create its rows. withChildren fills a group with plain views so the expected split
 * is simple arithmetic.
 */
package com.valletra.htstudio.snapshot.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * The application context from Robolectric, so views built on it resolve the app's attributes,
     * colours and layouts.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Forces an exact size in both directions and lays the view out at (0,0). It is
     * package-private because the gallery and remote-service tests call it to lay out
     * RecyclerViews.
     */
    static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Adds count empty child views and returns the same group, so the caller can cast the result
     * back to the concrete layout type.
     */
    private static ViewGroup withChildren(ViewGroup group, int count) {
        for (int i = 0; i < count; i++) {
            group.addView(new View(group.getContext()));
        }
        return group;
    }

    @Test
    public void bannerShowsOnLoadAndHidesOnFailure() {
        FrameLayout container = new FrameLayout(context);
        container.addView(new View(context));
        // The container starts hidden and holds an unrelated child, so the assertions show that
        // loadBanner replaces the children with a single AdView and makes the container visible.
        container.setVisibility(View.GONE);
        AdsUtil.loadBanner(context, container, "banner-unit", AdSize.BANNER);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, container.getVisibility());

        // With an empty unit id the load is expected to fail, and the assertion that follows
        // expects the container to be hidden again right after the call.
        AdsUtil.loadBanner(context, container, "", AdSize.BANNER);
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void weightLayoutSplitsEvenlyAndDrawsBorders() {
        // The weightMode attribute is set to "vertical", so three children share 300 px of height
        // at 100 px each, and the second child's top is 100.
        WeightLayout vertical = (WeightLayout) withChildren(new WeightLayout(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.weightMode, "vertical").build()), 3);
        layout(vertical, 90, 300);
        assertEquals(100, vertical.getChildAt(1).getTop());
        assertEquals(90, vertical.getChildAt(1).getWidth());
        // With 10 px padding at top and bottom, a 320 px height leaves 300 px, which is 100 px per
        // child. The second child's top is 10 + 100 = 110, and its left edge is the 5 px left
        // padding.
        vertical.setPadding(5, 10, 5, 10);
        layout(vertical, 90, 320);
        assertEquals(110, vertical.getChildAt(1).getTop());
        assertEquals(5, vertical.getChildAt(1).getLeft());

        // With no attributes the test expects a horizontal split: 200 px over two children puts
        // the second child's left edge at 100.
        WeightLayout horizontal = (WeightLayout) withChildren(new WeightLayout(context, null), 2);
        horizontal.setBorderHorizontal(true);
        layout(horizontal, 200, 40);
        assertEquals(100, horizontal.getChildAt(1).getLeft());
        Bitmap bitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        horizontal.draw(new Canvas(bitmap));
        int border = context.getColor(R.color.border_color);
        // With borderHorizontal on, border-colour pixels are expected on the boundary between the
        // children (x=100) and along the top edge (y=0), while the middle of the first child stays
        // transparent.
        assertEquals(border, bitmap.getPixel(100, 20));
        assertEquals(border, bitmap.getPixel(50, 0));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(50, 20));
        // A 40 px left padding leaves 160 px, which is 80 px per child, so the second child starts
        // at 40 + 80 = 120. After the bitmap is cleared and redrawn, the border follows to x=120
        // and x=100 is empty.
        horizontal.setPadding(40, 0, 0, 0);
        layout(horizontal, 200, 40);
        assertEquals(120, horizontal.getChildAt(1).getLeft());
        bitmap.eraseColor(Color.TRANSPARENT);
        horizontal.draw(new Canvas(bitmap));
        assertEquals(border, bitmap.getPixel(120, 20));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(100, 20));
    }

    @Test
    public void gridCellIsSquareWithItsImage() {
        View cell = LayoutInflater.from(context).inflate(R.layout.item_image, null, false);
        // The width is fixed at 120 and the height is left UNSPECIFIED, so the item layout has to
        // work out its own height. The test expects a square 120×120 cell whose image is also 120
        // high.
        cell.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        cell.layout(0, 0, cell.getMeasuredWidth(), cell.getMeasuredHeight());
        assertEquals(120, cell.getHeight());
        assertEquals(120, cell.findViewById(R.id.image).getHeight());
    }

    @Test
    public void radioGroupGivesChildrenEqualWidths() {
        CRadioGroup group = new CRadioGroup(context);
        for (int i = 0; i < 3; i++) {
            group.addView(new RadioButton(context));
        }
        layout(group, 300, 50);
        // 300 px over three radio buttons gives 100 px each, so the second starts at 100.
        assertEquals(100, group.getChildAt(1).getLeft());
        assertEquals(100, group.getChildAt(2).getWidth());
        group.setPadding(15, 5, 15, 5);
        // Horizontal padding of 15+15 leaves 270 px, which is 90 per child, so the second child's
        // left is 15 + 90 = 105. Child coordinates are relative to the group, so laying it out at
        // top 20 still gives a top of 5 (the padding) and a height of 50 − 10 = 40.
        group.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        group.layout(0, 20, 300, 70);
        assertEquals(105, group.getChildAt(1).getLeft());
        assertEquals(5, group.getChildAt(1).getTop());
        assertEquals(40, group.getChildAt(1).getHeight());
    }
}
