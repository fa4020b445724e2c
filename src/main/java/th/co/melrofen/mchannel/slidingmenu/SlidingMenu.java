/*
 * Stacks two full-size frames, the menu frame below and the content frame on top, and reveals the
 * menu by sliding the content frame sideways with a view animation. menuShowing records the
 * requested state at once, before the animation ends, so toggle always flips the latest request.
 */
package th.co.melrofen.mchannel.slidingmenu;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A menu behind the content: showMenu slides the content aside and shows the menu under it,
 * showContent slides it back.
 */
public class SlidingMenu extends FrameLayout {

	/** Share of the width the content moves aside, which leaves its edge in view. */
	private static final float BEHIND_WIDTH = 0.8f;

	private final FrameLayout behind;
	private final FrameLayout above;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Hidden until showMenu, so no part of the menu can show while the content covers it.
		behind.setVisibility(View.INVISIBLE);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		// translationX is 80% of the current width: on a 1080-pixel-wide view the content moves
		// 864 pixels right, and its leftmost 216 pixels stay on screen.
		above.animate().translationX(getWidth() * BEHIND_WIDTH);
	}

	public void showContent() {
		menuShowing = false;
		above.animate().translationX(0).withEndAction(new Runnable() {
			@Override
			public void run() {
				// Checked again at the end because showMenu may have been called during the slide
				// back, and then the menu must stay visible.
				if (!menuShowing)
					behind.setVisibility(View.INVISIBLE);
			}
		});
	}

	public void toggle() {
		if (menuShowing)
			showContent();
		else
			showMenu();
	}
}
