/*
 * A full-width splash panel that inflates its layout and loads a slide-left animation once at
 * construction. startSplash shows the panel, waits two seconds, then plays the slide. When the
 * slide ends, the panel hides itself and notifies an optional AnimationEndListener, which the host
 * sets with setListener.
 */
package net.mivira.android.contacts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import net.mivira.android.contacts.R;

public class SplashScreenView extends LinearLayout {
	
	private AnimationEndListener listener;
	private Context context;
	private Animation slideAnimation;

	public SplashScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public SplashScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public SplashScreenView(Context context) {
        super(context);
        initView(context);
    }
    
    private void initView(Context context)
    {

        inflate(context, R.layout.view_splash_screen, this);
        this.context = context;
        // The one animation instance is reused on every startSplash call, so its listener is
        // attached only once, here.
        slideAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_left);
        
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {

			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE removes the view from layout once it has slid out, so it no longer covers
				// or takes space from the content under it.
				setVisibility(GONE);
				if(listener != null)
				{
					listener.onSplashHidden();
				}
			}
		});
        
    }
    
    public void startSplash()
    {
    	setVisibility(VISIBLE);
    	
    	postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Clearing any running animation first means a repeated startSplash restarts the
				// slide from the beginning.
				clearAnimation();
				startAnimation(slideAnimation);
			}
		}, 2000);

    }
    
    public void setListener(AnimationEndListener listener)
    {
    	this.listener = listener;
    }
    
    public interface AnimationEndListener
    {
    	public void onSplashHidden();
    }

}
