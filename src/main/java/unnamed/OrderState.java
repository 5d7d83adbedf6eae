package unnamed;

import android.util.Log;

import telsanix.grand.myApp;

/**
 * Tracker of the client's active orders (myApp.orderState). refresh() reloads them from the
 * server on a worker thread through ApiClient.loadOrders(), which fills myApp.orderRows.
 */
public final class OrderState {
   final myApp app;
   /** True while a reload runs; a refresh() meanwhile is skipped. */
   volatile boolean loading;

   public OrderState(myApp app, boolean loading) {
      this.app = app;
      this.loading = loading;
   }

   public final void refresh() {
      if(this.loading) {
         return;
      }

      this.loading = true;
      new Thread(new Runnable() {
         @Override
         public void run() {
            try {
               OrderState.this.app.apiClient.loadOrders();
            } catch (Exception e) {
               Log.e("OrderState", " " + e.getMessage());
            } finally {
               OrderState.this.loading = false;
            }
         }
      }).start();
   }
}
