/*
 * Thread that runs the api client's loadFriends; call start so the loading stays off the caller's
 * thread.
 */
package unnamed;

import telsanix.activity.FriendListActivity;

public final class FriendListRunner extends Thread
{
  final FriendListActivity activity;

  public FriendListRunner(FriendListActivity friendListActivity)
  {
    activity = friendListActivity;
  }

  public final void run() {
    activity.app.apiClient.loadFriends();
  }
}
