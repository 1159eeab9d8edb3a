// Stand-in for a support-library class that appcompat-v7 28.0.0 no longer ships: rey material 1.2.2's ListView
// (used by every rey SimpleDialog) extends it. A plain ListView with the constructors rey calls.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewCompat extends ListView {
    public ListViewCompat(Context context) {
        super(context);
    }

    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
