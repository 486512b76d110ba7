/*
 * Callback run after a user search finishes. It hands over the searched login, the users found,
 * and the right-drawer adapter and item list, so the receiver can update them.
 */
package pl.torrolor.endlessblow.interfaces;

import java.util.List;

import pl.torrolor.endlessblow.adapters.RightDrawerAdapter;
import pl.torrolor.endlessblow.model.RightDrawerItem;
import pl.torrolor.endlessblow.model.User;

/**
 *
 * Listener for searching users for validating observed
 */
public interface OnSearchUsersForValidatingObserved {

  void onSearchUsersForValidatingObservedFinished(String login, List<User> userList, RightDrawerAdapter rightDrawerAdapter,
                                                  List<RightDrawerItem> rightDrawerItemList);
}
