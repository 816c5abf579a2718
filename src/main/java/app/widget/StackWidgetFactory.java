/*
 * Styles items laid out with R.layout.item_stack_view. They get larger text, a single photo view
 * and a fixed 90 dp rounded background with a thin black border.
 */
package app.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RemoteViews;

import app.prefs.WidgetSettings;

import net.mivira.android.contacts.R;

public class StackWidgetFactory extends BaseWidgetFactory {

    public StackWidgetFactory(Context context, Intent intent) {
        super(context,intent);
    }

    @Override
    protected int getLayoutId(){
        return R.layout.item_stack_view;
    }

    @Override
    void applyTextSize(RemoteViews view,int sizeAddon){
        view.setFloat(R.id.tvItemName, "setTextSize", sizeAddon + 18);
        view.setFloat(R.id.tvItemTel, "setTextSize", sizeAddon + 18);

        // Status text is 16 plus the addon but never above 20: an addon of 2 gives 18, and an
        // addon of 4 or more gives 20.
        float size = 20;

        if (sizeAddon < 5) {
            size = sizeAddon + 16;
        }

        view.setFloat(R.id.item_last_call_status_text, "setTextSize",size);
    }

    @Override
    void applyImage(RemoteViews view,Bitmap bitmap,String uri){
        // With no cached bitmap the image view is hidden.
        if (uri != null && bitmap != null) {
            view.setImageViewBitmap(R.id.tvItemImage, bitmap);
            view.setViewVisibility(R.id.tvItemImage,View.VISIBLE);
        }
        else
        {
            view.setViewVisibility(R.id.tvItemImage,View.GONE);
        }
    }

    @Override
    void applySettings(WidgetSettings conf){
        GradientDrawable g = new GradientDrawable();
        g.setShape(GradientDrawable.RECTANGLE);
        g.setColor(conf.itemColor);

        g.setCornerRadius(3 * context.getResources().getDisplayMetrics().density);
        // The stroke width is the density cast to int; for example, density 2.625 gives 2 px.
        g.setStroke((int) context.getResources().getDisplayMetrics().density, Color.BLACK);

        renderBackground(g, 90);
    }
}
