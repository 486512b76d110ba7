/*
 * Turns touch gestures on the game's main surface into game actions. A tap selects a grid cell,
 * may open or confirm an attack on the current enemy, and rebuilds the chibi's shortest path with
 * its pixel points and step directions. A long press inspects a cell and can start a
 * player-versus-player challenge. Scrolling pans the surface, and vertical flings open or close
 * the drawer. All results go into shared fields of GameMainSurface. The PvP path runs through
 * RestModel callbacks: isFighting answers in onIsFightingDownloaded, which calls fight with this
 * listener, and onFight switches to the PvP fragment.
 */
package pl.torrolor.endlessblow.other;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PointF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.torrolor.endlessblow.R;
import pl.torrolor.endlessblow.activities.GameActivity;
import pl.torrolor.endlessblow.activities.GamePvpFragment;
import pl.torrolor.endlessblow.interfaces.OnFight;
import pl.torrolor.endlessblow.interfaces.OnIsFightingDownloaded;
import pl.torrolor.endlessblow.model.MovingObject;
import pl.torrolor.endlessblow.model.Player;
import pl.torrolor.endlessblow.model.RestModel;
import pl.torrolor.endlessblow.model.Vertex;
import pl.torrolor.endlessblow.model.WolfEnemy;

public class GestureListenerMain implements GestureDetector.OnGestureListener, OnIsFightingDownloaded, OnFight {

    /**
     * Set to true while the tapped enemy is attackable and the attack menu is in play. Cleared by
     * a tap that passes the reset in setPreAndPostChooseValues.
     */
    public boolean isModeChooseAttackPartOfBody;
    /**
     * Milliseconds computed from the enemy's start time, folded into the 0 to 2000 range; computed
     * only on the first tap after the attack menu appears.
     */
    public long remainingTime;
    /**
     * True until the first tap on an attackable enemy. It decides whether remainingTime is
     * computed and whether the choose-an-option snackbar is shown.
     */
    public boolean firstTapWhenAttackMenuShowUp = true;
    /**
     * Gates the reset in setPreAndPostChooseValues: a tap on the enemy node skips that reset only
     * while no attack is pending.
     */
    private boolean attackPending;
    private String fightResult;
    /**
     * Surface position at the start of a drag, the baseline onScroll adds finger movement to.
     */
    private final PointF startPT = new PointF();

    private final GameMainSurface gs;
    private final GamePvpFragment gamePvpFragment;
    private final RestModel restModel;


    /**
     * One PvP fragment and one RestModel are made here and reused for every challenge and every
     * fight callback.
     */
    public GestureListenerMain(GameMainSurface gs) {
        this.gs = gs;
        gamePvpFragment = new GamePvpFragment(gs);
        restModel = new RestModel(gs.getGameContext());
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e1) {
        // Must run first: the steps after it read selectedNode, columnOfTapUp and rowOfTapUp,
        // which it sets.
        setValuesOnTapUp(e1);
        setPreAndPostChooseValues();
        attackChibiOnEnemyIfConditionsMet();

        gs.cellChecked[gs.columnOfTapUp][gs.rowOfTapUp] = !gs.cellChecked[gs.columnOfTapUp][gs.rowOfTapUp];

        // Pixel centre of the tapped cell. For example, cell width 100 and column 3 give (300 +
        // 400) / 2 = 350.
        int x = ((gs.columnOfTapUp * gs.getCellWidth()) + ((gs.columnOfTapUp + 1) * gs.getCellWidth())) / 2;
        int y = ((gs.rowOfTapUp * gs.getCellHeight()) + ((gs.rowOfTapUp + 1) * gs.getCellHeight())) / 2;

        int chibiColumn = (int) gs.chibi1XCenter / gs.getCellWidth();
        int chibiRow = (int) gs.chibi1YCenter / gs.getCellHeight();

        int columnOfTapUp = x / gs.getCellWidth();
        int rowOfTapUp = y / gs.getCellHeight();

        // The path lists are replaced before Dijkstra fills them, so a tap during a walk drops the
        // old route.
        resetStepsAndPathRelatedLists();
        createPathAndAssignNodesOfRoute();

        // Each node gets its pixel centre and its direction from the previous node. The
        // first-direction check reads index 1, so it only acts from the second pass on.
        for (int i = 0; i < gs.listOfNodes.size(); i++) {
            assignXYPositionsOfRoute(i);
            assignDirectionsOfRoute(i);
            takeProperFirstDirectionOfMovement();
        }

        return true;
    }


    @Override
    public void onLongPress(MotionEvent e) {
        // Cell under the finger from raw event coordinates. With 10 columns, row 2 and column 4,
        // node = 10 * 2 + 4 = 24.
        final int columnOfLongPress = (int) (e.getX() / gs.getCellWidth());
        final int rowOfLongPress = (int) (e.getY() / gs.getCellHeight());
        final int node = (gs.currentMap.getColNumber() * rowOfLongPress + columnOfLongPress);

        // The chibi's own cell shows a notice and a full-screen semi-transparent dialog.
        if (node == gs.chibiNode) {
            Toast.makeText(gs.getGameContext(), gs.getResources().getString(R.string.your_character), Toast.LENGTH_SHORT).show();
            final Dialog dialog = new Dialog(gs.getGameContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(gs.getGameContext(), R.color.semiTrans));
            dialog.show();

        } else if (Stream.of(gs.players).filter(c -> c.getPlayerNode() == node).count() > 1) {
            Toast.makeText(gs.getGameContext(), Stream.of(gs.players).filter(c -> c.getPlayerNode() == (node)).count() + " graczy stoi na tym polu.", Toast.LENGTH_SHORT).show();
            showPopup((GameActivity) gs.getGameContext(),
                    Stream.of(gs.players).filter(c -> c.getPlayerNode() == (node)).findFirst().get().getX() + gs.moveX,
                    Stream.of(gs.players).filter(c -> c.getPlayerNode() == (node)).findFirst().get().getY() + gs.moveY,
                    Stream.of(gs.players).filter(c -> c.getPlayerNode() == (node)).map(Player::getLogin).collect(Collectors.toList()));

        } else if (Stream.of(gs.players).filter(c -> c.getPlayerNode() == node).count() == 1) {
                ((GameActivity) gs.getGameContext()).setPlayerPvp(Stream.of(gs.players)
                        .filter(c -> c.getPlayerNode() == (node))
                        .findFirst()
                        .get());

                // Exactly one player there: that player becomes the PvP opponent, and the server
                // is asked whether they are already fighting; the answer comes back in
                // onIsFightingDownloaded.
                restModel.isFighting(Stream.of(gs.players)
                                .filter(c -> c.getPlayerNode() == node)
                                .findFirst()
                                .get().getLogin(),
                        ((GameActivity) gs.getGameContext()).getLogin(), gs.gameMainFragment.getProgressBar(), this);

        } else {
            // An empty cell only shows the chibi, tapped and enemy node numbers.
            Toast.makeText(gs.getGameContext(), gs.chibiNode + " " + node + " " + gs.enemyNode, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onDown(MotionEvent event) {
        // Records the finger position and the surface offset at touch-down, the two baselines
        // onScroll measures from. Returning true reports the down event as consumed.
        gs.downPT.set(event.getX(), event.getY());
        startPT.set(gs.getX(), gs.getY());
        return true;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The dominant axis decides the swipe, and both distance and speed on it must exceed 100.
        // For example, dx 150, dy 40 and vx 300 make a right swipe.
        float distanceY = e2.getY() - e1.getY();
        float distanceX = e2.getX() - e1.getX();

        if (Math.abs(distanceX) > Math.abs(distanceY)) {
            if (Math.abs(distanceX) > 100 && Math.abs(velocityX) > 100) {
                if (distanceX > 0) onSwipeRight();
                else onSwipeLeft();
            }
        } else {
            if (Math.abs(distanceY) > 100 && Math.abs(velocityY) > 100) {
                if (distanceY > 0)
                    onSwipeBottom();
                else
                    onSwipeTop(e1.getY());
            }
        }

        // Returning false reports the fling as not consumed, even after a swipe action ran.
        return false;
    }


    @Override
    public void onIsFightingDownloaded(boolean isFighting, String player1, String player2) {
        // Runs when the server answers the isFighting request. Only a player who is not fighting
        // gets a fight request, which reports back to onFight.
        Log.e("isFighting", isFighting + " " + player1 + " " + player2);
        if (!isFighting)
            restModel.fight(player1, player2, this, false, "");
        else
            Toast.makeText(gs.getGameContext(), gs.getGameContext().getString(R.string.chosen_player_is_already_fighting), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFight(String player, String player2) {
        Log.e("onFight", "a " + fightResult);
        ((GameActivity) gs.getGameContext()).replaceFragment(gamePvpFragment);
    }

    private void onSwipeRight() { }

    private void onSwipeLeft() { }

    /**
     * Only a fling that starts within 50 pixels of the bottom edge toggles the left drawer.
     */
    private void onSwipeTop(float yPoint) {
        if (yPoint > gs.getHeight() - 50) gs.appDrawer.switchDrawer(Gravity.LEFT);
    }

    void onSwipeBottom() {
        gs.appDrawer.closeDrawer();
    }

    @Override
    public void onShowPress(MotionEvent event) { }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // New offset = start offset + finger movement since touch-down. For example, startPT.x 0,
        // downPT.x 200 and e2.x 260 give moveX 60.
        gs.moveX = (int) (startPT.x + e2.getX() - gs.downPT.x);
        gs.moveY = (int) (startPT.y + e2.getY() - gs.downPT.y);

        // The interaction spinner is kept above the chibi's head, shifted by the pan, only while
        // the chibi has not attacked.
        if (!gs.chibiAttacked) {
            gs.spinerInteractionMenu.setX(gs.chibi1.getX() - gs.chibi1.getWidthSmaller() / 2f + gs.moveX);
            gs.spinerInteractionMenu.setY(gs.chibi1.getY() - (gs.chibi1.getHeightSmaller() + gs.chibi1.getHeightSmaller() / 2f) + gs.moveY);
        }

        // On the map titled "main", the wait and attack spinners follow the current enemy. enemyId
        // counts from 1, so its list index is enemyId - 1.
        if (gs.currentMap.getTitle().equals("main")) {
            gs.spinerWait.setX(gs.enemies.get(gs.enemyId - 1).getX() + gs.moveX);
            gs.spinerWait.setY(gs.enemies.get(gs.enemyId - 1).getY() - gs.enemies.get(gs.enemyId - 1).getHeightSmaller() / 2f + gs.moveY);
            gs.spinerAttackMenu.setX(gs.enemies.get(gs.enemyId - 1).getX() + gs.moveX);
            gs.spinerAttackMenu.setY(gs.enemies.get(gs.enemyId - 1).getY() - 150 + gs.moveY);
        }

        gs.coinStartX = gs.coinX;
        gs.coinStartY = gs.coinY;

        gs.setX(gs.moveX);
        gs.setY(gs.moveY);

        startPT.set(gs.getX(), gs.getY());

        return false;
    }


    void setValuesOnTapUp(MotionEvent e) {
        // A walk starts from the centre of the chibi's cell, so each whole step ends on the next
        // node of the path, also when the tap comes during a walk. The chibi stands there until the
        // next frame gives it the new path's first direction.
        gs.chibi1.setX(gs.currentMap.getXCenterByNode(gs.chibiNode) - gs.chibi1.getWidthSmaller() / 2);
        gs.chibi1.setY(gs.currentMap.getYCenterByNode(gs.chibiNode) - gs.chibi1.getHeightSmaller() / 2);
        gs.chibi1.setMovingVector(0, 0);
        gs.columnOfTapUp = (int) (e.getX() / gs.getCellWidth());
        gs.rowOfTapUp = (int) (e.getY() / gs.getCellHeight());

        gs.touchX = e.getX();
        gs.touchY = e.getY();

        gs.startDiagonal = true;
        gs.startHorizontal = true;
        gs.startVertical = true;

        gs.chibiXCenterBeforeStep = gs.chibi1.getX() + gs.chibi1.getWidthSmaller() / 2;
        gs.chibiYCenterBeforeStep = gs.chibi1.getY() + gs.chibi1.getHeightSmaller() / 2;

        // Row-major node index, the same formula onLongPress uses.
        gs.selectedNode = gs.currentMap.getColNumber() * gs.rowOfTapUp + gs.columnOfTapUp;
        gs.contactWithNpc = false;
        gs.startMoving = true;
    }

    private void setPreAndPostChooseValues() {
        // Skipped only when the tap is on the enemy node with no attack pending. Every other tap
        // clears the attack-mode flags and releases any held fight.
        if (!(gs.selectedNode == gs.enemyNode && !attackPending)) {
            gs.isNewChibiWaitsPost = true;
            isModeChooseAttackPartOfBody = false;
            gs.currentEnemy.setFirstValue(true);
            firstTapWhenAttackMenuShowUp = true;
            gs.fightOnHold = false;
            attackPending = false;
            // A tap off the enemy hides the attack menu, restores full opacity, resumes spinner
            // refresh and marks the chibi as having attacked.
            if (gs.selectedNode != gs.enemyNode) {
                gs.spinerAttackMenu.setVisibility(View.INVISIBLE);

                setPaintObjectsZeroTransparency();

                gs.gameMainFragment.getHandlerRefreshSpinnerAttack().resume();
                gs.chibiAttacked = true;
                gs.spinerAttackMenu.setSelection(0);
                attackPending = true;

                // A nonzero chibi damage clears attackOption, so the next enemy tap opens the menu
                // again.
                if (gs.chibi1.getDamage() != 0)
                    gs.attackOption = false;
            }
            // In attack range, the enemy's first-value and change-delay flags are set.
            if (MovingObject.ableToAttack(false, gs.chibiAlive, gs.enemyAlive, gs.chibiNode, gs.enemyNode, gs.currentMap)) {
                gs.enemies.get(gs.enemyId - 1).setFirstValue(true);
                gs.enemies.get(gs.enemyId - 1).setChangeDelay(true);
            }
        }
    }

    void attackChibiOnEnemyIfConditionsMet() {
        // Acts only on a tap on the enemy node before the chibi has attacked, and only when the
        // enemy is within attack range.
        if (gs.selectedNode == gs.enemyNode && !gs.chibiAttacked)
            if (MovingObject.ableToAttack(false, gs.chibiAlive, gs.enemyAlive, gs.chibiNode, gs.enemyNode, gs.currentMap)) {
                isModeChooseAttackPartOfBody = true;
                if (firstTapWhenAttackMenuShowUp) {
                    long timeStart = gs.enemies.get(gs.enemyId - 1).getStartTime();
                    long timeNow = System.nanoTime() - timeStart;
                    // Distance to the next 2000 ms mark. Elapsed 500 gives |2000 - 500| = 1500.
                    // Elapsed 4500 gives 2500, which is above 2000: one multiple is removed to
                    // leave 500, and 2000 - 500 = 1500.
                    remainingTime = Math.abs(2000 - TimeUnit.MILLISECONDS.convert(timeNow, TimeUnit.NANOSECONDS));
                    if (remainingTime > 2000) {
                        int multiplicities = ((int) remainingTime / 2000);
                        remainingTime -= multiplicities * 2000;
                        remainingTime = 2000 - remainingTime;
                    }
                }
                // Puts the fight on hold, pauses spinner refresh, dims the map and shows the
                // attack menu.
                gs.fightOnHold = true;
                gs.gameMainFragment.getHandlerRefreshSpinnerAttack().pause();

                setPaintObjectsHalfTransparency();

                gs.spinerAttackMenu.setVisibility(View.VISIBLE);

                // From the second tap on, while no option is chosen, a 1250 ms snackbar with a
                // custom layout asks the player to pick from the menu.
                if (!gs.attackOption && !firstTapWhenAttackMenuShowUp) {
                    FrameLayout layout = ((GameActivity) gs.gameMainFragment.requireActivity()).getFrameLayout();
                    Snackbar snackbar = Snackbar.make(layout, "", Snackbar.LENGTH_SHORT).setDuration(1250);
                    FrameLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
                    View snackView = gs.gameMainFragment.getLayoutInflater().inflate(R.layout.snackbar_choose_from_attack_menu, null);

                    snackbarLayout.setBackgroundColor(ContextCompat.getColor(gs.getGameContext(), R.color.dark));
                    snackbarLayout.addView(snackView, 0);
                    snackbar.show();
                }
                // With an option chosen, the hold is undone, the menu is hidden, full opacity is
                // restored and the chibi attacks the current enemy.
                if (gs.attackOption) {
                    gs.isNewChibiWaitsPost = true;
                    gs.enemies.get(gs.enemyId - 1).setFirstValue(true);
                    gs.enemies.get(gs.enemyId - 1).setChangeDelay(true);

                    gs.fightOnHold = false;
                    isModeChooseAttackPartOfBody = true;

                    gs.spinerAttackMenu.setVisibility(View.INVISIBLE);
                    setPaintObjectsZeroTransparency();

                    gs.gameMainFragment.getHandlerRefreshSpinnerAttack().resume();

                    gs.chibi1.attack(gs.getGameContext(), gs.enemies.get(gs.enemyId - 1), ((GameActivity) gs.getGameContext()).isOnlineGame());

                    gs.chibiAttacked = true;
                    gs.spinerAttackMenu.setSelection(0);

                    // After a kill, the dead enemy's pending attack callbacks are removed and a
                    // new WolfEnemy is appended. Once enemyId is incremented, enemyId - 2 points
                    // to the dead enemy, whose genPosition supplies x and y from two separate
                    // calls.
                    if (!gs.enemyAlive) {
                        gs.enemies.get(gs.enemyId - 1).getAttackHandler().removeCallbacksAndMessages(null);

                        gs.enemyId++;
                        gs.enemies.add(new WolfEnemy(gs.enemyId, gs, gs.enemies.get(gs.enemyId-2).genPosition(gs.getWidth(), gs.getHeight())[0],
                                gs.enemies.get(gs.enemyId-2).genPosition(gs.getWidth(), gs.getHeight())[1]));
                        // Forwards the new enemy's memory and death events to flags on the
                        // after-battle dialog.
                        gs.enemies.get(gs.enemyId-1).setListener(new EnemyOutListener() {

                            @Override
                            public void enemyInOnMemory() {
                                gs.gameMainFragment.afterBattleDialog.setFlagEnemyOfMemory();
                            }

                            @Override
                            public void enemyInDead () {
                                gs.gameMainFragment.afterBattleDialog.setFlagEnemyDead();
                            }
                        });
                        gs.enemyAlive = true;
                    }
                    attackPending = true;
                    if (gs.chibi1.getDamage() != 0)
                        gs.attackOption = false;
                }
                // Any later tap on the enemy counts as a repeat tap.
                firstTapWhenAttackMenuShowUp = false;
            }
    }

    /**
     * Alpha 255 is fully opaque, undoing the dimming applied while the attack menu is shown.
     */
    private void setPaintObjectsZeroTransparency() {
        gs.pt.pMap.setAlpha(255);
        gs.pt.pOrange.setAlpha(255);
        gs.pt.pOrangeThick.setAlpha(255);
    }

    /**
     * Alpha 127 is about half opacity; the thick orange paint is dimmed further, to 50.
     */
    private void setPaintObjectsHalfTransparency() {
        gs.pt.pMap.setAlpha(127);
        gs.pt.pOrange.setAlpha(127);
        gs.pt.pOrangeThick.setAlpha(50);
    }


    void resetStepsAndPathRelatedLists() {
        gs.stepX = 0;
        gs.stepY = 0;
        gs.steps = 0;
        gs.steps2 = 0;
        gs.stepsX = 0;
        gs.stepsX2 = 0;
        gs.stepsY = 0;
        gs.stepsY2 = 0;
        gs.stepsSkew = 0;
        gs.stepsSkew2 = 0;
        gs.listOfNodes = new ArrayList<>();
        gs.pathX = new ArrayList<>();
        gs.pathY = new ArrayList<>();
        gs.movingVectorsX = new ArrayList<>();
        gs.movingVectorsY = new ArrayList<>();
    }

    /**
     * Shortest path from the chibi's vertex to the tapped node, matched by string labels. When the
     * enemy node is tapped or stallColision returns true, listOfNodes stays empty and no walk is
     * planned.
     */
    void createPathAndAssignNodesOfRoute() {
        final Dijkstra dijkstra = new Dijkstra(gs.graph, gs.vertices[gs.chibiNode].getLabel());

        if (gs.selectedNode != gs.enemyNode && !gs.stallColision())
            for (final Vertex v : dijkstra.getPathTo(String.valueOf(gs.selectedNode)))
                gs.listOfNodes.add(v.getLabel());
    }

    void assignXYPositionsOfRoute(int i) {
        // Node to cell centre: column = node % cols and row = node / cols. With 10 columns, cells
        // 100 by 80 and node 24: x = 4 * 100 + 50 = 450 and y = 2 * 80 + 40 = 200.
        if (Integer.parseInt(gs.listOfNodes.get(i)) > (gs.currentMap.getColNumber()-1)) {
            gs.pathX.add(
                    (Integer.parseInt(gs.listOfNodes.get(i)) % gs.currentMap.getColNumber()) * gs.getCellWidth() +
                            (gs.getCellWidth() / 2)
            );

            gs.pathY.add(
                    (int) Math.floor((float) Integer.parseInt(gs.listOfNodes.get(i)) / gs.currentMap.getColNumber()) *
                            gs.getCellHeight() + (gs.getCellHeight() / 2)
            );
        } else {
            // First-row nodes, below the column count, use the node as the column and the first
            // row's centre for y.
            gs.pathX.add(Integer.parseInt(gs.listOfNodes.get(i)) * gs.getCellWidth() + (gs.getCellWidth() / 2));
            gs.pathY.add(gs.getCellHeight() / 2);
        }
    }

    void assignDirectionsOfRoute(int i) {
        // Index 0 gets no direction, so each vector list ends up one shorter than pathX. Each axis
        // gets -1, 0 or 1 from comparing with the previous point.
        if (i > 0) {
            if (gs.pathX.get(i - 1) < gs.pathX.get(i))
                gs.movingVectorsX.add(1);
            if (gs.pathX.get(i - 1) > gs.pathX.get(i))
                gs.movingVectorsX.add(-1);
            if (gs.pathX.get(i - 1).equals(gs.pathX.get(i)))
                gs.movingVectorsX.add(0);

            if (gs.pathY.get(i - 1) < gs.pathY.get(i))
                gs.movingVectorsY.add(1);
            if (gs.pathY.get(i - 1) > gs.pathY.get(i))
                gs.movingVectorsY.add(-1);
            if (gs.pathY.get(i - 1).equals(gs.pathY.get(i)))
                gs.movingVectorsY.add(0);
        }
    }

    void takeProperFirstDirectionOfMovement() {
        // Index 1 is the first cell after the chibi's own. Only nonzero directions are written,
        // and only while the drawer is closed; an equal coordinate leaves that axis as it was.
        if (gs.pathX.size() > 1 && gs.pathY.size() > 1) {
            if (gs.chibi1.getX() + gs.chibi1.getWidthSmaller() / 2 < gs.pathX.get(1))
                if (!(gs.drawerOn))
                    gs.movingVectorX = 1;
            if (gs.chibi1.getX() + gs.chibi1.getWidthSmaller() / 2 > gs.pathX.get(1))
                if (!(gs.drawerOn))
                    gs.movingVectorX = -1;
            if (gs.chibi1.getY() + gs.chibi1.getHeightSmaller() / 2 < gs.pathY.get(1))
                if (!(gs.drawerOn))
                    gs.movingVectorY = 1;
            if (gs.chibi1.getY() + gs.chibi1.getHeightSmaller() / 2 > gs.pathY.get(1))
                if (!(gs.drawerOn))
                    gs.movingVectorY = -1;
        }
    }


    public void showPopup(Activity activity, float x, float y, List<String> logins) {
        // The popup needs an anchor view, so a temporary 100 by 100 view is placed at the given
        // point in the activity's content layout. It is removed when the popup is dismissed.
        final ViewGroup layout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        final View view = new View(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        layout.addView(view);
        view.setX(x);
        view.setY(y);

        final PopupMenu popup = new PopupMenu(activity, view, Gravity.CENTER);
        for (String login : logins)
            popup.getMenu().add(login);
        popup.setOnMenuItemClickListener(this::onPopupItemClick);
        popup.setOnDismissListener(menu -> layout.removeView(view));
        popup.show();
    }

    /**
     * The chosen login picks the matching player as PvP opponent, then the same isFighting request
     * as a single-player long press is sent.
     */
    private boolean onPopupItemClick(MenuItem item) {
        ((GameActivity) gs.getGameContext()).setPlayerPvp(Stream.of(gs.players)
                .filter(c -> c.getLogin().contentEquals(item.getTitle()))
                .findFirst()
                .get());

        restModel.isFighting(item.getTitle().toString(),
                ((GameActivity) gs.getGameContext()).getLogin(), gs.gameMainFragment.getProgressBar(),this);

        return false;
    }

}
