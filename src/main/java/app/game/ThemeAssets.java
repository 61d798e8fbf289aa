/*
 * Loads a theme's graphics once and hands them out through getters. The constructor resolves two
 * skin drawables by name from the theme string, either of which may be missing, decodes nine mask
 * bitmaps and loads thirty gradient drawables from fixed resources, so only the skins depend on
 * the theme. Everything is loaded eagerly and held for the object's lifetime. The getters just
 * return the stored references, so all callers share the same instances.
 */
package app.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.melmerel.tiltsquish.R;

public class ThemeAssets {

    /**
     * Looked up by name at run time, so either may be null when the package has no drawable of
     * that name.
     */
    private Drawable skinA, skinB;

    /**
     * Decoded as bitmaps rather than drawables; decodeResource returns null when a resource cannot
     * be decoded, so these may be null too.
     */
    private Bitmap maskStartTopLeft, maskStartTopRight, maskStartBottomLeft, maskStartBottomRight, maskCenter, maskCenterTopLeft,
            maskCenterTopRight, maskCenterBottomLeft, maskCenterBottomRight;

    /**
     * Fixed resources, identical whatever theme string is passed.
     */
    private Drawable gradientX, gradientTopLeft, gradientTopLeftTop, gradientTopLeftLeft, gradientTopLeftTopSmall, gradientTopLeftLeftSmall,
            gradientTopRight, gradientTopRightTop, gradientTopRightRight, gradientTopRightTopSmall, gradientTopRightRightSmall, gradientBottomLeft,
            gradientBottomLeftBottom, gradientBottomLeftLeft, gradientBottomLeftBottomSmall, gradientBottomLeftLeftSmall, gradientBottomRight,
            gradientBottomRightBottom, gradientBottomRightRight, gradientBottomRightBottomSmall, gradientBottomRightRightSmall, gradientCenter,
            gradientCenterTopLeft, gradientCenterTopRight, gradientCenterBottomLeft, gradientCenterBottomRight, gradientStartTopLeft,
            gradientStartTopRight, gradientStartBottomLeft, gradientStartBottomRight;

    /**
     * The theme string only feeds the skin names, e.g. theme "t" looks up drawables "ta" and "tb".
     */
    public ThemeAssets(Context context, String theme) {

        Resources resource = context.getResources();

        // A missing skin is not an error: the object is still built and the matching skin getter
        // returns null.
        skinA = loadDrawable(context, theme + "a");
        skinB = loadDrawable(context, theme + "b");

        // Nine bitmaps are decoded and thirty drawables loaded here on the calling thread, so
        // construction cost grows with every asset added.
        maskStartTopLeft = BitmapFactory.decodeResource(resource, R.drawable.mask_stl);
        maskStartTopRight = BitmapFactory.decodeResource(resource, R.drawable.mask_str);
        maskStartBottomLeft = BitmapFactory.decodeResource(resource, R.drawable.mask_sbl);
        maskStartBottomRight = BitmapFactory.decodeResource(resource, R.drawable.mask_sbr);

        maskCenter = BitmapFactory.decodeResource(resource, R.drawable.mask_c);
        maskCenterTopLeft = BitmapFactory.decodeResource(resource, R.drawable.mask_ctl);
        maskCenterTopRight = BitmapFactory.decodeResource(resource, R.drawable.mask_ctr);
        maskCenterBottomLeft = BitmapFactory.decodeResource(resource, R.drawable.mask_cbl);
        maskCenterBottomRight = BitmapFactory.decodeResource(resource, R.drawable.mask_cbr);

        gradientX = resource.getDrawable(R.drawable.grad_x);

        gradientTopLeft = resource.getDrawable(R.drawable.grad_tl);
        gradientTopLeftTop = resource.getDrawable(R.drawable.grad_tlt);
        gradientTopLeftLeft = resource.getDrawable(R.drawable.grad_tll);
        gradientTopLeftTopSmall = resource.getDrawable(R.drawable.grad_tlts);
        gradientTopLeftLeftSmall = resource.getDrawable(R.drawable.grad_tlls);

        gradientTopRight = resource.getDrawable(R.drawable.grad_tr);
        gradientTopRightTop = resource.getDrawable(R.drawable.grad_trt);
        gradientTopRightRight = resource.getDrawable(R.drawable.grad_trr);
        gradientTopRightTopSmall = resource.getDrawable(R.drawable.grad_trts);
        gradientTopRightRightSmall = resource.getDrawable(R.drawable.grad_trrs);

        gradientBottomLeft = resource.getDrawable(R.drawable.grad_bl);
        gradientBottomLeftBottom = resource.getDrawable(R.drawable.grad_blb);
        gradientBottomLeftLeft = resource.getDrawable(R.drawable.grad_bll);
        gradientBottomLeftBottomSmall = resource.getDrawable(R.drawable.grad_blbs);
        gradientBottomLeftLeftSmall = resource.getDrawable(R.drawable.grad_blls);

        gradientBottomRight = resource.getDrawable(R.drawable.grad_br);
        gradientBottomRightBottom = resource.getDrawable(R.drawable.grad_brb);
        gradientBottomRightRight = resource.getDrawable(R.drawable.grad_brr);
        gradientBottomRightBottomSmall = resource.getDrawable(R.drawable.grad_brbs);
        gradientBottomRightRightSmall = resource.getDrawable(R.drawable.grad_brrs);

        gradientCenter = resource.getDrawable(R.drawable.grad_c);
        gradientCenterTopLeft = resource.getDrawable(R.drawable.grad_ctl);
        gradientCenterTopRight = resource.getDrawable(R.drawable.grad_ctr);
        gradientCenterBottomLeft = resource.getDrawable(R.drawable.grad_cbl);
        gradientCenterBottomRight = resource.getDrawable(R.drawable.grad_cbr);

        // Only four start gradients exist, with no single start gradient to match gradientCenter.
        gradientStartTopLeft = resource.getDrawable(R.drawable.grad_stl);
        gradientStartTopRight = resource.getDrawable(R.drawable.grad_str);
        gradientStartBottomLeft = resource.getDrawable(R.drawable.grad_sbl);
        gradientStartBottomRight = resource.getDrawable(R.drawable.grad_sbr);

    }

    // Looks up a drawable by name; null if the theme does not provide it
    private Drawable loadDrawable(Context context, String name) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no drawable has that name, and valid resource ids are
        // positive, so the test separates the two cases.
        int resourceId = resources.getIdentifier(name, "drawable", context.getPackageName());
        return resourceId > 0 ? resources.getDrawable(resourceId) : null;
    }

    /**
     * Getters return the stored instances, not copies, so bounds or alpha set by one caller remain
     * when another caller draws the same drawable.
     */
    public Drawable getGradientStartTopLeft() {
        return gradientStartTopLeft;
    }

    public Drawable getGradientStartTopRight() {
        return gradientStartTopRight;
    }

    /**
     * Top-left group: the corner gradient plus top and left edge variants, each in a normal and a
     * small form, five in all.
     */
    public Drawable getGradientTopLeft() {
        return gradientTopLeft;
    }

    public Drawable getGradientTopLeftLeft() {
        return gradientTopLeftLeft;
    }

    public Drawable getGradientTopLeftLeftSmall() {
        return gradientTopLeftLeftSmall;
    }

    public Drawable getGradientTopLeftTop() {
        return gradientTopLeftTop;
    }

    public Drawable getGradientTopLeftTopSmall() {
        return gradientTopLeftTopSmall;
    }

    /**
     * The top-right group follows the same five-drawable pattern, with right in place of left.
     */
    public Drawable getGradientTopRight() {
        return gradientTopRight;
    }

    public Drawable getGradientTopRightRight() {
        return gradientTopRightRight;
    }

    public Drawable getGradientTopRightRightSmall() {
        return gradientTopRightRightSmall;
    }

    public Drawable getGradientTopRightTop() {
        return gradientTopRightTop;
    }

    public Drawable getGradientTopRightTopSmall() {
        return gradientTopRightTopSmall;
    }

    public Drawable getGradientX() {
        return gradientX;
    }

    /**
     * May be null; see loadDrawable.
     */
    public Drawable getSkinA() {
        return skinA;
    }

    public Drawable getSkinB() {
        return skinB;
    }

    /**
     * Returns the decoded bitmap itself, so recycling it would break every later use through this
     * object.
     */
    public Bitmap getMaskCenter() {
        return maskCenter;
    }

    public Bitmap getMaskCenterBottomLeft() {
        return maskCenterBottomLeft;
    }

    public Bitmap getMaskCenterBottomRight() {
        return maskCenterBottomRight;
    }

    public Bitmap getMaskCenterTopLeft() {
        return maskCenterTopLeft;
    }

    public Bitmap getMaskCenterTopRight() {
        return maskCenterTopRight;
    }

    /**
     * Start masks exist for the four corners only, while the center masks add a plain center
     * bitmap.
     */
    public Bitmap getMaskStartBottomLeft() {
        return maskStartBottomLeft;
    }

    public Bitmap getMaskStartBottomRight() {
        return maskStartBottomRight;
    }

    public Bitmap getMaskStartTopLeft() {
        return maskStartTopLeft;
    }

    public Bitmap getMaskStartTopRight() {
        return maskStartTopRight;
    }

    /**
     * Bottom-left and bottom-right getters mirror the top ones, five drawables per corner.
     */
    public Drawable getGradientBottomLeft() {
        return gradientBottomLeft;
    }

    public Drawable getGradientBottomLeftBottom() {
        return gradientBottomLeftBottom;
    }

    public Drawable getGradientBottomLeftBottomSmall() {
        return gradientBottomLeftBottomSmall;
    }

    public Drawable getGradientBottomLeftLeft() {
        return gradientBottomLeftLeft;
    }

    public Drawable getGradientBottomLeftLeftSmall() {
        return gradientBottomLeftLeftSmall;
    }

    public Drawable getGradientBottomRight() {
        return gradientBottomRight;
    }

    public Drawable getGradientBottomRightBottom() {
        return gradientBottomRightBottom;
    }

    public Drawable getGradientBottomRightBottomSmall() {
        return gradientBottomRightBottomSmall;
    }

    public Drawable getGradientBottomRightRight() {
        return gradientBottomRightRight;
    }

    public Drawable getGradientBottomRightRightSmall() {
        return gradientBottomRightRightSmall;
    }

    /**
     * Center getters return the middle gradient and its four corner variants.
     */
    public Drawable getGradientCenter() {
        return gradientCenter;
    }

    public Drawable getGradientCenterBottomLeft() {
        return gradientCenterBottomLeft;
    }

    public Drawable getGradientCenterBottomRight() {
        return gradientCenterBottomRight;
    }

    public Drawable getGradientCenterTopLeft() {
        return gradientCenterTopLeft;
    }

    public Drawable getGradientCenterTopRight() {
        return gradientCenterTopRight;
    }

    /**
     * Together with the two top start getters above, these cover all four start gradients.
     */
    public Drawable getGradientStartBottomLeft() {
        return gradientStartBottomLeft;
    }

    public Drawable getGradientStartBottomRight() {
        return gradientStartBottomRight;
    }

}
