/*
 * Styles items laid out with R.layout.item. It sets text sizes from a base plus the user's addon,
 * builds a rounded background shaded at top and bottom, and chooses between two photo views by
 * item height.
 */
package app.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.RemoteViews;

import app.prefs.WidgetSettings;

import net.mivira.android.contacts.R;

public class ListWidgetFactory extends BaseWidgetFactory {

    public ListWidgetFactory(Context context, Intent intent) {
        super(context,intent);
    }

    @Override
    protected int getLayoutId(){
        return R.layout.item;
    }

    @Override
    void applyTextSize(RemoteViews view,int sizeAddon){
        // Sizes are in sp: an addon of 3 gives 18 for the name and 15 for the rest.
        view.setFloat(R.id.tvItemName, "setTextSize", sizeAddon + 15);
        view.setFloat(R.id.tvItemTel, "setTextSize", sizeAddon + 12);
        view.setFloat(R.id.item_last_call_status_text, "setTextSize", sizeAddon + 12);
    }

    @Override
    void applyImage(RemoteViews view,Bitmap bitmap,String uri){
        // Tall items use the larger image view
        float height = background.getHeight() / context.getResources().getDisplayMetrics().density;
        int targetImage = R.id.tvItemImage60;

        // The background's pixel height divided by density gives its height in dp. Above 70 dp the
        // tvItemImage60 view is used, so an item height of 80 picks it while the default 60 picks
        // tvItemImage. The other view is hidden in both cases.
        if (height > 70) {
            view.setViewVisibility(R.id.tvItemImage, View.GONE);
        } else {
            view.setViewVisibility(R.id.tvItemImage60, View.GONE);
            targetImage = R.id.tvItemImage;
        }


        // Without a cached bitmap the chosen view is hidden too, so the item shows no photo.
        if (uri != null && bitmap != null) {

            view.setImageViewBitmap(targetImage, bitmap);
            view.setViewVisibility(targetImage, View.VISIBLE);
        }
        else
        {
            view.setViewVisibility(targetImage, View.GONE);
        }
    }

    @Override
    void applySettings(WidgetSettings conf){
        GradientDrawable topShade = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x1f000000,0x00ffffff,0x00ffffff});
        topShade.setGradientCenter(0.5f, 0.1f);
        topShade.setCornerRadius(3 * context.getResources().getDisplayMetrics().density);


        GradientDrawable bottomShade = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{0x1f000000,0x00ffffff,0x00ffffff});
        bottomShade.setGradientCenter(0.5f, 0.1f);
        bottomShade.setCornerRadius(3 * context.getResources().getDisplayMetrics().density);

        GradientDrawable base = new GradientDrawable();
        base.setShape(GradientDrawable.RECTANGLE);
        base.setColor(conf.itemColor);
        base.setCornerRadius(3 * context.getResources().getDisplayMetrics().density);

        // Layers draw in array order: the item color, then the bottom shade, then the top shade.
        // Each shade is a faint black fading to transparent, and every layer has 3 dp corners.
        Drawable layers[] = new Drawable[3];
        layers[0] = base;
        layers[1] = bottomShade;
        layers[2] = topShade;

        LayerDrawable d = new LayerDrawable(layers);

        // An item height of 0 means the default of 60 dp.
        float height = conf.itemHeight == 0 ? 60 : conf.itemHeight;
        renderBackground(d, height);
    }
}
