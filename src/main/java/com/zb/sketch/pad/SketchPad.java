/*
 * Holds the drawing as an offscreen bitmap plus an ordered list of actions, and rebuilds the
 * bitmap by replaying that list for undo and resize. The last undoneCount entries of the list are
 * undone actions kept for redo; a new stroke or addAction drops them. After every tenth active
 * action a bitmap snapshot is stored, so undo restores the newest snapshot and replays only the
 * actions after it. Listeners are told of each change through a task posted to the main thread.
 */
package com.zb.sketch.pad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zb.sketch.brush.BitmapLayer;

import java.util.LinkedList;

public class SketchPad {
	private static final Paint paint = new Paint();

	private final LinkedList<CanvasAction> actions = new LinkedList<>();
	private SketchPadListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // will be resized later.
	private Canvas canvas = new Canvas(bitmap);
	private StrokeAction currentAction = null;
	private int backgroundColor = Color.BLACK;
	private LinkedList<Bitmap> undoCache = new LinkedList<>();
	private int undoneCount = 0;

	private void notifyListener(boolean undo) {
		if (listener != null) {
			// The sizes are read when the posted task runs on the main thread, not at the moment
			// of the call.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						if (undo) {
							listener.onUndone(actions.size(), undoneCount);
						} else {
							listener.onApplied(actions.size(), undoneCount);
						}
					}
				}
			});
		}
	}

	public boolean handleTouch(TouchAction event, Rect padSize) {
		if (currentAction == null) {
			Log.w("SketchPad", "drawTouchAction: currentDrawAction is null");
			return false;
		} else {
			boolean flag = currentAction.handleTouch(event, padSize);

			// If user has undone some actions, remove all undone actions from list
			// when a touch comes.
			while (actions.size() > 0 && undoneCount > 0) {
				actions.removeLast();
				undoneCount--;
			}
			undoneCount = 0;
			trimUndoCache();

			currentAction.drawPreview(canvas);

			// On apply, the stroke joins the list and is drawn into the buffer, then the pad stops
			// tracking it; later touches return false until setCurrentAction supplies a new
			// stroke.
			if (event.getType() == TouchAction.ActionType.ACTION_APPLY) {
				actions.add(currentAction);
				currentAction.commit(canvas);
				Log.i("SketchPad", "action apply " + currentAction.getClass() + ", action size=" + actions.size());
				currentAction = null;

				pushUndoCache();
				notifyListener(false);
			}

			return flag;
		}
	}

	private void trimUndoCache() {
		// keep cache_size * 10 <= action_size - undone_size
		while ((actions.size() - undoneCount) / 10 < undoCache.size()) {
			undoCache.removeLast();
			Log.i("SketchPad", "removeUndoCache: now cache size=" + undoCache.size());
		}
	}

	public void draw(Canvas drawCanvas) {
		drawCanvas.drawColor(backgroundColor);
		// The buffer and the in-progress stroke are drawn inside an offscreen layer, so their
		// blend modes act on that layer and not on the background fill.
		int count = drawCanvas.saveLayer(0, 0, bitmap.getWidth(), bitmap.getHeight(), null, Canvas.ALL_SAVE_FLAG);
		drawCanvas.drawBitmap(bitmap, 0, 0, new Paint());
		if (currentAction != null) {
			currentAction.commit(drawCanvas);
		}
		drawCanvas.restoreToCount(count);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public void undo() {
		if (actions.size() > undoneCount) {
			undoneCount++;
			// Trimming first drops any snapshot that now covers the undone action; e.g. with 20
			// actions and 2 snapshots, undoing one leaves 19 active, 19 / 10 = 1, so the second
			// snapshot is removed.
			trimUndoCache();
			Log.i("SketchPad", "actionGoBack: action");
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			if (undoCache.size() > 0) {
				canvas.drawBitmap(undoCache.getLast(), 0, 0, paint);
			}
			// Snapshot k covers the first 10k actions, so replay starts right after the newest one
			// and stops before the undone tail; e.g. 23 actions, 1 undone and 2 snapshots replay
			// indices 20 and 21.
			for (int i = undoCache.size() * 10; i + undoneCount < actions.size(); i++) {
				actions.get(i).draw(canvas);
			}

			notifyListener(true);
		}
	}

	public void clear() {
		if (actions.size() != 0) {
			Log.i("SketchPad", "clearCanvas");

			while (undoCache.size() > 0) {
				undoCache.removeLast();
			}
			actions.clear();
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			undoneCount = 0;

			notifyListener(true);
		}
	}

	public int getActionCount() {
		return actions.size();
	}

	public void resize(int width, int height) {
		Log.i("SketchPad", "resize");
		while (undoCache.size() > 0) {
			undoCache.pop();
		}

		// The buffer is recreated blank at the new size and rebuilt by replay, taking a new
		// snapshot after every tenth action, the same spacing pushUndoCache uses.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);

		// Only the active actions are replayed; undone ones stay at the tail for redo.
		for (int i = 0; i < actions.size() - undoneCount; i++) {
			actions.get(i).draw(canvas);
			if ((i + 1) % 10 == 0) {
				undoCache.add(Bitmap.createBitmap(bitmap));
			}
		}
	}

	public void setListener(SketchPadListener listener) {
		this.listener = listener;
	}

	public void addAction(CanvasAction action) {
		// Undone actions are dropped first, as a new stroke does in handleTouch.
		while (undoneCount > 0) {
			actions.removeLast();
			undoneCount--;
		}
		actions.add(action);
		action.draw(canvas);
		undoneCount = 0;
		pushUndoCache();
		notifyListener(false);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setCurrentAction(StrokeAction action) {
		currentAction = action;
	}

	public void redo() {
		if (undoneCount > 0 && actions.size() - undoneCount >= 0) {
			Log.i("SketchPad", "redraw");
			// The first undone action sits at index size - undoneCount, so it is drawn straight
			// onto the buffer with no replay.
			actions.get(actions.size() - undoneCount).draw(canvas);
			undoneCount--;
			pushUndoCache();
			notifyListener(false);
		}
	}

	// every 10 actions keep a bitmap snapshot; with 6 snapshots kept, the oldest
	// actions are merged into a single bitmap layer.
	private void pushUndoCache() {
		// A snapshot is taken only when the active count is a multiple of ten, so snapshot k
		// always follows action 10k.
		if ((actions.size() - undoneCount) % 10 == 0) {
			if (undoCache.size() == 6) {
				// The ten oldest actions are dropped and the eleventh is drawn onto the oldest
				// snapshot, which then replaces all eleven as one BitmapLayer; each remaining
				// snapshot still follows every tenth action.
				for (int i = 0; i < 10; i++) {
					actions.removeFirst();
				}
				Canvas canvas = new Canvas(undoCache.getFirst());
				actions.removeFirst().draw(canvas);
				actions.addFirst(new BitmapLayer(undoCache.removeFirst()));
			}
			undoCache.add(Bitmap.createBitmap(bitmap));
			Log.i("SketchPad", "redraw: push undo cache, now cache size=" + undoCache.size());
		}
	}

	public int getUndoneCount() {
		return undoneCount;
	}

	public interface SketchPadListener {
		void onApplied(int actionSize, int undoSize);

		void onUndone(int actionSize, int undoSize);
	}

	/**
	 * With pastUndone the undone tail is skipped to give the newest active action; otherwise it
	 * gives the newest entry, undone or not, and null when the index falls below zero.
	 */
	public CanvasAction peekAction(boolean pastUndone) {
		int offset = pastUndone ? undoneCount : 0;
		int index = actions.size() - offset - 1;
		return index >= 0 ? actions.get(index) : null;
	}
}
