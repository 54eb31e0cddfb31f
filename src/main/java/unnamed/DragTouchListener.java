/*
 * Remembers the last raw touch position on every event and, on a move, shifts the view by the
 * finger's change since then.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

/** Moves the touched view with the finger. */
public class DragTouchListener implements View.OnTouchListener {

    private float lastX, lastY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw coordinates, since the view itself moves under the finger.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            view.setX(view.getX() + event.getRawX() - lastX);
            view.setY(view.getY() + event.getRawY() - lastY);
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        // Consuming ACTION_DOWN as well is what makes the later move events reach this listener.
        return true;
    }
}
