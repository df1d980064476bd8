/*
 * Shows the three gallery titles in a plain list and, on a tap, starts the gallery screen at the
 * same position through Navigator.
 */
package elena.white.citas;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the galleries and opens the tapped one.
 */
public class MainActivity extends ListActivity {
    /**
     * The order must match the titles in onCreate, because the tapped row's position indexes this
     * array: row 1 shows the second title and opens Gallery156805.
     */
    private static final Class<?>[] GALLERIES = {Gallery156795.class, Gallery156805.class, Gallery156814.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[]{
                getString(R.string.Gallery156795_activity_title),
                getString(R.string.Gallery156805_activity_title),
                getString(R.string.Gallery156814_activity_title)}));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        Navigator.startActivity(this, new Intent(this, GALLERIES[position]));
    }
}
