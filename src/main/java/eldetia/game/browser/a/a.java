/*
 * Declares nine methods, among them getters returning a Surface and a Bitmap and a registration
 * taking a b.
 */
package eldetia.game.browser.a;

import android.graphics.Bitmap;
import android.view.Surface;

/**
 * The engine's video render target.
 */
public interface a
{
	void a();

	Surface d();

	boolean b();

	Bitmap c();

	void a(int value);

	void a(b listener);

	void b(int fps);

	void c(int width);

	void d(int height);
}
