/*
 * Runs one transition of a SlideCanvas. Each frame it sleeps for the owner's frame delay, moves
 * the owner's offsets or edges by one cell for the current effect, shrinks the remaining strip,
 * and asks to repaint only the bands that changed. The step count comes from the owner's segment
 * count. Owner input stays disabled until the last step, when the thread re-enables it, repaints
 * the whole canvas and returns. All shared state lives in the owner and is reached through its
 * static accessors.
 */
package prilavel.com;

// Steps the owner's transition effect and repaints the changed areas each frame
final class RepaintThread extends Thread
{
	private int remainingSteps;
	private boolean running;
	private final SlideCanvas owner;

	public RepaintThread(SlideCanvas canvas) {
		this.owner = canvas;
		running = true;
		// One step is used per frame. Once this reaches zero, the next frame ends the transition
		// instead of drawing.
		remainingSteps = SlideCanvas.getSegmentCount(owner);
		SlideCanvas.setInputReady(owner, false);
	}

	public final void run() {
		while(running) {
			try {
				// An interrupt skips this frame's work, and the loop tries again with
				// remainingSteps unchanged.
				sleep(SlideCanvas.getFrameDelay(owner));
				if (remainingSteps != 0) {
					// The effect checks are separate ifs that each reread the effect, so every
					// branch whose constant matches the current effect runs in the same frame.
					if (SlideCanvas.getEffect(owner) == SlideCanvas.EFFECT_SPLIT_H) {
						SlideCanvas.addOffsetX(owner, SlideCanvas.getCellWidth(owner));
						remainingSteps--;
						// The strip is twice the remaining cells because it shrinks from both
						// sides. With cellWidth 10 and 11 steps left it is 220 wide, and the bands
						// of width offsetX at the left and right edges are repainted.
						SlideCanvas.setStripWidth(owner, (2 * remainingSteps) * SlideCanvas.getCellWidth(owner));
						owner.repaint(0, 0, SlideCanvas.getOffsetX(owner), SlideCanvas.getCanvasHeight(owner));
						// Calling serviceRepaints between the two band requests makes each band
						// paint separately. Otherwise the platform could merge them into one
						// rectangle that also covers the unchanged middle.
						owner.serviceRepaints();
						owner.repaint(SlideCanvas.getCanvasWidth(owner) - SlideCanvas.getOffsetX(owner), 0, SlideCanvas.getOffsetX(owner), SlideCanvas.getCanvasHeight(owner));
						owner.serviceRepaints();
					}

					if (SlideCanvas.getEffect(owner) == SlideCanvas.EFFECT_WIPE_H) {
						SlideCanvas.addOffsetX(owner, SlideCanvas.getCellWidth(owner));
						remainingSteps--;
						SlideCanvas.setStripWidth(owner, remainingSteps * SlideCanvas.getCellWidth(owner));
						owner.repaint(SlideCanvas.getStripWidth(owner), 0, SlideCanvas.getOffsetX(owner) - SlideCanvas.getStripWidth(owner), SlideCanvas.getCanvasHeight(owner));
					}

					if (SlideCanvas.getEffect(owner) == SlideCanvas.EFFECT_WIPE_V_DOWN) {
						SlideCanvas.addOffsetY(owner, SlideCanvas.getCellHeight(owner));
						remainingSteps--;
						SlideCanvas.setStripHeight(owner, (2 * remainingSteps) * SlideCanvas.getCellHeight(owner));
						owner.repaint(0, 0, SlideCanvas.getCanvasWidth(owner), SlideCanvas.getOffsetY(owner));
						owner.serviceRepaints();
						// The lower band starts just below the strip and runs to the bottom of the
						// canvas.
						owner.repaint(0, SlideCanvas.getOffsetY(owner) + SlideCanvas.getStripHeight(owner), SlideCanvas.getCanvasWidth(owner), SlideCanvas.getCanvasHeight(owner) - (SlideCanvas.getOffsetY(owner) + SlideCanvas.getStripHeight(owner)));
						owner.serviceRepaints();
					}

					if (SlideCanvas.getEffect(owner) == SlideCanvas.EFFECT_WIPE_V_UP) {
						SlideCanvas.addOffsetY(owner, SlideCanvas.getCellHeight(owner));
						remainingSteps--;
						SlideCanvas.setStripHeight(owner, remainingSteps * SlideCanvas.getCellHeight(owner));
						owner.repaint(0, SlideCanvas.getStripHeight(owner), SlideCanvas.getCanvasWidth(owner), SlideCanvas.getOffsetY(owner) - SlideCanvas.getStripHeight(owner));
						owner.serviceRepaints();
					}

					if (SlideCanvas.getEffect(owner) == SlideCanvas.EFFECT_BLINDS_H) {
						int i = 0;
						// This branch repaints the stepCount columns before it updates the strip,
						// so the widths use the previous step's stripWidth. The vertical blinds
						// branch updates first and repaints after.
						while (i < SlideCanvas.getStepCount(owner)) {
							owner.repaint(i * SlideCanvas.getFullCellWidth(owner), 0, SlideCanvas.getFullCellWidth(owner) - SlideCanvas.getStripWidth(owner) - SlideCanvas.getCellWidth(owner), SlideCanvas.getCanvasHeight(owner));
							owner.serviceRepaints();
							i++;
						}
						SlideCanvas.addOffsetX(owner, SlideCanvas.getCellWidth(owner));
						remainingSteps--;
						SlideCanvas.setStripWidth(owner, remainingSteps * SlideCanvas.getCellWidth(owner));
					}

					if (SlideCanvas.getEffect(owner) == SlideCanvas.EFFECT_BLINDS_V) {
						SlideCanvas.addOffsetY(owner, SlideCanvas.getCellHeight(owner));
						remainingSteps--;
						SlideCanvas.setStripHeight(owner, remainingSteps * SlideCanvas.getCellHeight(owner));
						int i = 0;
						while (i < SlideCanvas.getStepCount(owner)) {
							owner.repaint(0, i * SlideCanvas.getFullCellHeight(owner), SlideCanvas.getCanvasWidth(owner), SlideCanvas.getFullCellHeight(owner) - SlideCanvas.getStripHeight(owner) - SlideCanvas.getCellHeight(owner));
							owner.serviceRepaints();
							i++;
						}
					}

					if (SlideCanvas.getEffect(owner) == SlideCanvas.EFFECT_SHUTTER_DOWN) {
						SlideCanvas.addOffsetY(owner, SlideCanvas.getCellHeight(owner));
						remainingSteps--;
						SlideCanvas.setStripHeight(owner, remainingSteps * SlideCanvas.getCellHeight(owner));
						// No serviceRepaints follows here, so the request is only queued and can
						// merge with the next frame's request.
						owner.repaint(0, 0, SlideCanvas.getCanvasWidth(owner), SlideCanvas.getOffsetY(owner));
					}

					if (SlideCanvas.getEffect(owner) == SlideCanvas.EFFECT_SHUTTER_UP) {
						// This branch and EFFECT_CLOSE_V change only the strip, not an offset. The
						// repainted one-cell band therefore moves as the strip shrinks.
						remainingSteps--;
						SlideCanvas.setStripHeight(owner, remainingSteps * SlideCanvas.getCellHeight(owner));
						owner.repaint(SlideCanvas.getOffsetX(owner), SlideCanvas.getStripHeight(owner) - SlideCanvas.getOffsetY(owner), SlideCanvas.getCanvasWidth(owner), SlideCanvas.getCellHeight(owner));
					}

					if (SlideCanvas.getEffect(owner) == SlideCanvas.EFFECT_CLOSE_H) {
						SlideCanvas.addOffsetX(owner, SlideCanvas.getCellWidth(owner));
						remainingSteps--;
						SlideCanvas.setStripWidth(owner, remainingSteps * SlideCanvas.getCellWidth(owner));
						owner.repaint(0, 0, SlideCanvas.getOffsetX(owner), SlideCanvas.getCanvasHeight(owner));
					}

					if (SlideCanvas.getEffect(owner) == SlideCanvas.EFFECT_CLOSE_V) {
						remainingSteps--;
						SlideCanvas.setStripWidth(owner, remainingSteps * SlideCanvas.getCellWidth(owner));
						owner.repaint(SlideCanvas.getStripWidth(owner) - SlideCanvas.getOffsetX(owner), SlideCanvas.getOffsetY(owner), SlideCanvas.getCellWidth(owner), SlideCanvas.getCanvasHeight(owner));
					}

					if (SlideCanvas.getEffect(owner) == SlideCanvas.EFFECT_DIAMOND) {
						// The top-left, top-right and right edge values grow by one cell, and the
						// bottom and left ones shrink. The whole canvas is then repainted.
						SlideCanvas.addEdgeTopLeft(owner, SlideCanvas.getCellWidth(owner));
						SlideCanvas.addEdgeTopRight(owner, SlideCanvas.getCellWidth(owner));
						SlideCanvas.subtractEdgeBottomRight(owner, SlideCanvas.getCellWidth(owner));
						SlideCanvas.subtractEdgeBottomLeft(owner, SlideCanvas.getCellWidth(owner));
						SlideCanvas.subtractEdgeLeftY(owner, SlideCanvas.getCellHeight(owner));
						SlideCanvas.subtractEdgeLeftTop(owner, SlideCanvas.getCellHeight(owner));
						SlideCanvas.addEdgeRightY(owner, SlideCanvas.getCellHeight(owner));
						SlideCanvas.addEdgeRightBottom(owner, SlideCanvas.getCellHeight(owner));
						remainingSteps--;
						owner.repaint();
					}
				}
				else {
					// running is cleared only here, right before the return, so the loop always
					// ends through this return.
					running = false;
					SlideCanvas.setInputReady(owner, true);
					owner.repaint();
					return;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
