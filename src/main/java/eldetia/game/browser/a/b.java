package eldetia.game.browser.a;

/**
 * Told when the render target's surface is ready.
 */
public interface b
{
	void onRenderTargetCreated();
}
