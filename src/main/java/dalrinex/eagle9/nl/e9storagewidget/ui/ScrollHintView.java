/*
 * Draws a filled triangle centered in the view as a scroll hint, pointing up for angle 0 and down
 * for 180. The size is taken from the canvas on the first draw that reports a nonzero height. hide
 * and show only switch the paint between the arrow color and a transparent color. They request no
 * redraw, so each change appears on the next draw.
 */
package dalrinex.eagle9.nl.e9storagewidget.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import dalrinex.eagle9.nl.e9storagewidget.R;

public class ScrollHintView extends View {

    Context context;
    private int mWidth = 0;
    private int mHeight = 0;
    private boolean mShow = true;
    /**
     * Only 0 and 180 give a visible arrow; any other value collapses all three points to the
     * origin.
     */
    private int mAngle = 0;

    public ScrollHintView(Context context) {
        super(context);
        this.context = context;
    }

    public ScrollHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ScrollHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScrollHintView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The size is read once; later draws keep the first nonzero dimensions even if the view is
        // resized.
        if (mHeight == 0) {
            mWidth = canvas.getWidth();
            mHeight = canvas.getHeight();
        }
        super.onDraw(canvas);
        drawArrow(canvas);
    }

    public void hide() {
        mShow = false;
    }

    public void show() {
        mShow = true;
    }

    public void setAngle(int angle) {
        mAngle = angle;
    }

    private void drawArrow(Canvas canvas) {
        // A view 4 pixels high or less draws nothing.
        if (mHeight > 4) {
            Paint paint = new Paint();
            paint.setColor(context.getResources().getColor(R.color.scroll_hint_arrow));

            if (mShow) {
                paint.setColor(context.getResources().getColor(R.color.scroll_hint_arrow));
            } else {
                paint.setColor(context.getResources().getColor(R.color.transparent));
            }

            Path path = getPath();
            canvas.drawPath(path, paint);
        }
    }

    private Path getPath() {
        Path path = new Path();

        // The half-width is the height minus 2. The half-height is (height - 4) / 2, or 3 when the
        // height is 6 or less. For a 100 x 20 view the center is (50, 10), the half-width 18 and
        // the half-height 8, so the up arrow runs through (32, 18), (68, 18) and (50, 2).
        int arrow_size_x = mHeight - 2;
        int arrow_size_y = 3;
        if (mHeight > 6) {
            arrow_size_y = (mHeight - 4) / 2;
        }
        int center_x = mWidth / 2;
        int center_y = mHeight / 2;

        Point p1 = new Point();
        Point p2 = new Point();
        Point p3 = new Point();
        switch (mAngle) {
            case 0: // Pointing up
                p1.set(center_x - arrow_size_x, center_y + arrow_size_y);
                p2.set(center_x + arrow_size_x, center_y + arrow_size_y);
                p3.set(center_x, center_y - arrow_size_y);
                break;
            case 180: // Pointing down
                p1.set(center_x - arrow_size_x, center_y - arrow_size_y);
                p2.set(center_x + arrow_size_x, center_y - arrow_size_y);
                p3.set(center_x, center_y + arrow_size_y);
                break;
            default:
                p1.set(0, 0);
                p2.set(0, 0);
                p3.set(0, 0);
                break;
        }

        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        // Returning to p1 closes the triangle so the fill covers its whole area.
        path.lineTo(p1.x, p1.y);

        return path;
    }
}
