/*
 * Context-menu callback that adds no items. Setting it on a view still makes that view
 * long-clickable, while the menu stays empty.
 */
package unnamed;

import android.view.ContextMenu;
import android.view.View;

final class EmptyContextMenuListener implements View.OnCreateContextMenuListener {
    final OrderListAdapter adapter;

    EmptyContextMenuListener(OrderListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    }
}
