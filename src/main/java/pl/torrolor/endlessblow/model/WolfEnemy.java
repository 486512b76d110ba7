/*
 * A wolf enemy that wanders cell by cell, notices the player's character within about two cells,
 * routes toward it with Dijkstra over the map graph and deals timed damage. moveFreely reads the
 * flag that checkAttention last stored: while it is false the wolf rolls random directions through
 * delayed main-looper callbacks; while it is true the wolf snaps to its node and calls
 * followChibi, whose pathX/pathY points showAttention then draws. attackOnChibi schedules hits on
 * attackHandler, and each hit lowers the character's HP either in the local DBHelper profile or,
 * online, on the character and through RestModel, ending the game at zero. The per-part damage
 * methods lower hp and apply one-time penalties.
 */
package pl.torrolor.endlessblow.model;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import lombok.Getter;
import lombok.Setter;
import pl.torrolor.endlessblow.R;
import pl.torrolor.endlessblow.activities.GameActivity;
import pl.torrolor.endlessblow.activities.MainActivity;
import pl.torrolor.endlessblow.model.maps.EBMap;
import pl.torrolor.endlessblow.other.Dijkstra;
import pl.torrolor.endlessblow.other.GameMainSurface;
import pl.torrolor.endlessblow.other.PaintTemplates;
import pl.torrolor.endlessblow.utility.DBHelper;

public class WolfEnemy extends Enemy {

    private final DBHelper dbHelper;
    private final RestModel restModel;
    private final PaintTemplates pt;
    /**
     * Screen-pixel centers of the cells on the current route, one per entry of listOfNodes; both
     * are null until followChibi first runs.
     */
    private List<Integer> pathX;
    private List<Integer> pathY;
    /**
     * Left/top position that would center the sprite in the cell occupied at the previous
     * moveFreely call; a mismatch with the current cell's value means a new cell was entered.
     */
    private int xCenter;
    private int yCenter;
    /**
     * Set by the delayed direction roll and consumed once by the next moveFreely, which turns
     * direction 1 into +1 and 2 into -1.
     */
    private boolean xDirectionNot0Yet;
    private boolean yDirectionNot0Yet;
    private int randomXDirection;
    private int randomYDirection;
    private int stepsX;
    private int totalDistX;
    private int stepX;
    private ArrayList<String> listOfNodes = new ArrayList<>();
    private int node;
    private Runnable runnable = null;
    /**
     * Main-looper handler holding every scheduled attack, so removeCallbacksAndMessages(null) on
     * it cancels all pending hits at once.
     */
    private Handler attackHandler = new Handler(Looper.getMainLooper());
    private int damage;
    private int hitPower;
    /**
     * Running total in ms, grown on each able attackOnChibi call and used as that call's
     * postDelayed offset; reset to 0 when attacking is disabled.
     */
    private int count;
    private int iter = 1;
    /**
     * Hit chance in percent; at 100 generateMiss skips the roll, and heavy head damage lowers it
     * to 50 once.
     */
    private int accuracy = 100;
    /**
     * Largest damage of one hit: generateDamage rolls 1..hitPowerMax, so 1 to 10, or 1 to 5 after
     * arm damage passes 50.
     */
    private int hitPowerMax = 10;
    private int fullHeadDamage;
    private int fullArmsDamage;
    private int fullLegsDamage = 0;
    private int heaadDmage = 0;
    @Getter
    @Setter
    private int hp = 100;
    private int mp = 10;
    @Setter
    private boolean beforeFirstEnemyAttack;
    private boolean able;
    @Setter
    private boolean hit;
    private long startTime;
    /**
     * Milliseconds per attack step; 2000 unless changeDelay makes one call take the gesture
     * listener's remainingTime.
     */
    private long delay = 2000;
    /**
     * startTime is recorded only while this is true, so later able calls keep the first timestamp
     * until the flag is set again.
     */
    @Setter
    private boolean isFirstValue = true;
    @Setter
    private boolean changeDelay;

    /**
     * Velocity scales with density (0.0002 × 480 dpi = 0.096), and Math.random() * 3 truncated
     * gives 0 to 2, so a kill yields 2 to 4 gold.
     */
    public WolfEnemy(int enemyId, GameMainSurface gms, int x, int y) {
        super(enemyId, BitmapFactory.decodeResource(gms.getResources(), R.drawable.wolf), gms, 4, 4, x, y);
        dbHelper = new DBHelper(gms.getGameContext());
        pt = PaintTemplates.getInstance(gms.getGameContext());
        restModel = new RestModel(gms.getGameContext());
        float dpi = gms.getResources().getDisplayMetrics().densityDpi;
        setVelocity(0.0002f * dpi);
        //dodaje losowa ilosc goldu po zabiciu wilka
        setGoldAfterKill((int) (Math.random() * 3) + 2);
    }

    public Handler getAttackHandler() {
        return attackHandler;
    }

    public int getDamage() {
        return damage;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isHit() {
        return hit;
    }

    /**
     * The path is drawn from the lists followChibi fills; on the first frame that notices the
     * character they are still empty, and only the border and the HP are drawn.
     */
    public void showAttention(Canvas canvas, ChibiCharacter<?> chibi) {
        //wykrycie rozpoczeto
        showBorderOfEnemyInterest(canvas);
        showHpMpOnCanvas(canvas, chibi);
        //tutaj jest rysowanie ścieżki wroga do gracza
        if (listOfNodes.size() > 0) {
            for (int j = 0; j < listOfNodes.size(); j++) {
                // Lines are skipped once the wolf's sprite center equals the last path point, the
                // center of the character's cell.
                if (!(getX() + getWidthSmaller() / 2 == pathX.get(pathX.size() - 1) && getY() + getHeightSmaller() / 2 == pathY.get(pathY.size() - 1))) {
                    // pathX has one entry per node, so the last j has no successor and draws
                    // nothing.
                    if (pathX.size() > j + 1) {
                        canvas.drawLine(pathX.get(j), pathY
                                        .get(j),
                                pathX.get(j + 1), pathY.get(j + 1), pt.pBlack);
                    }
                }
            }
        }
    }

    public boolean checkAttention(ChibiCharacter<?> chibi) {
        // The horizontal test compares the character's x shifted left by half its width with the
        // wolf's left edge; with 100 px cells and a 60 px sprite, a gap up to 230 px counts. The
        // vertical test compares top edges only. The result is also stored in checkAttention for
        // moveFreely.
        return checkAttention = (Math.abs(chibi.getX() - chibi.getWidthSmaller() / 2 - getX()) <= (getCellWidth() * 2 + getWidthSmaller() / 2)) &&
                (Math.abs(chibi.getY() - getY()) <= (getCellHeight() * 2 + getHeightSmaller() / 2));
    }

    public void followChibi(int enemyNodeNumber, int chibiNode, EBMap map) {
        // A start node of 0 is never routed from, so the previous route and lists stay as they
        // were.
        if (enemyNodeNumber > 0) {
            Dijkstra dijkstra = new Dijkstra(gs.graph, gs.vertices[enemyNodeNumber].getLabel());
            listOfNodes = new ArrayList<>();
            pathX = new ArrayList<>();
            pathY = new ArrayList<>();
            // Vertex labels are the decimal node indices, which is why they are parsed back to
            // ints below.
            List<Vertex> rout = dijkstra.getPathTo(String.valueOf(chibiNode));
            for (Vertex r : rout) {
                listOfNodes.add(r.getLabel());
            }

            // Node n maps to column n % cols and row n / cols, and the point is that cell's pixel
            // center; e.g. 10 columns, 100x80 cells, node 23 gives (350, 200). First-row nodes
            // take the else branch, which yields the same values with row 0.
            for (int i = 0; i < listOfNodes.size(); i++) {
                if (Integer.parseInt(listOfNodes.get(i)) > map.getColNumber() - 1) {
                    pathX.add(Integer.parseInt(listOfNodes.get(i)) % map.getColNumber() * getCellWidth() + getCellWidth() / 2);
                    pathY.add( (int) Math.floor((float)Integer.parseInt(listOfNodes.get(i)) / map.getColNumber()) *
                            getCellHeight() + getCellHeight() / 2);
                } else {
                    pathX.add(Integer.parseInt(listOfNodes.get(i)) * getCellWidth() + getCellWidth() / 2);
                    pathY.add(getCellHeight() / 2);
                }
            }

        }
    }

    public void moveFreely(int xWhenInvoked, int yWhenInvoked) {
        if (!checkAttention) {
            Random randomX = new Random();
            Random randomY = new Random();
            // Applies a direction picked by the delayed roll at most once; after the halt below
            // only the rolled axis gets a non-zero vector.
            if (xDirectionNot0Yet) {
                if (randomXDirection == 1)
                    setMovingVectorX(1);
                if (randomXDirection == 2)
                    setMovingVectorX(-1);
                xDirectionNot0Yet = false;
            }

            if (yDirectionNot0Yet) {
                if (randomYDirection == 1)
                    setMovingVectorY(1);
                if (randomYDirection == 2)
                    setMovingVectorY(-1);
                yDirectionNot0Yet = false;
            }
            // xCenter/yCenter still hold the previous call's values: if they match the current
            // cell and the wolf was not stopped for following, it is still crossing the same cell
            // and keeps its vector. Entering a new cell, the first call, or a stop left by the
            // attentive branch falls to the else branch.
            if (xCenter == gs.getCellWidth() * (getX() / gs.getCellWidth() + 1) - gs.getCellWidth() / 2 -
                    BitmapFactory.decodeResource(gs.getResources(), R.drawable.wolf).getWidth() / 2 &&
                    yCenter == gs.getCellHeight() * (getY() / gs.getCellHeight() + 1) - gs.getCellHeight() / 2 -
                            BitmapFactory.decodeResource(gs.getResources(), R.drawable.wolf).getHeight() / 2 && !stop) {
                //zachowaj kierunki poruszania sie
            } else {
                //postaw oglnie i wylosuj ponownie kierunek ruchu wroga(stad oglnie bo moze byc losowaanie kierunkow przez caly czas)
                stop = false;
                // Halts, then after 2 s picks an axis with even odds and a value 0 to 2 for it; 0
                // reposts the roll 2 s later, while 1 or 2 sets the pending flag that the top of
                // this method applies on a later call.
                setMovingVector(0, 0);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int x_or_y = 1;
                        double chance = Math.random();
                        if (chance <= 0.5)
                            x_or_y = 1;
                        else
                            x_or_y = 2;

                        if (x_or_y == 1) {
                            randomXDirection = randomX.nextInt(3);
                            if (randomXDirection != 0) {
                                xDirectionNot0Yet = true;
                                handler.removeCallbacks(this);
                            } else
                                handler.postDelayed(this, 2000); //w razie co czekaj
                        }
                        if (x_or_y == 2) {
                            randomYDirection = randomY.nextInt(3);
                            if (randomYDirection != 0) {
                                yDirectionNot0Yet = true;
                                handler.removeCallbacks(this);
                            } else
                                handler.postDelayed(this, 2000); //w razie co czekaj
                        }
                    }
                }, 2000);
            }
            // stepX is the pixel distance from the given x to the sprite center; totalDistX grows
            // by one per call, so stepsX is the call count divided by the cell width.
            stepX = Math.abs(xWhenInvoked - getX() - getWidthSmaller() / 2);
            totalDistX++;

            stepsX = totalDistX / getCellWidth();

            node = gs.enemyNode;
            // E.g. cell width 100, x 250, bitmap 40 wide: 100 × (2 + 1) − 50 − 20 = 230, the left
            // edge that centers the sprite in cell 2.
            xCenter = gs.getCellWidth() * (getX() / gs.getCellWidth() + 1) - gs.getCellWidth() / 2 -
                    BitmapFactory.decodeResource(gs.getResources(), R.drawable.wolf).getWidth() / 2;

            yCenter = gs.getCellHeight() * (getY() / gs.getCellHeight() + 1) - gs.getCellHeight() / 2 -
                    BitmapFactory.decodeResource(gs.getResources(), R.drawable.wolf).getHeight() / 2;
        } else {
            // Snaps to the enemy node and halts; setting stop makes the first free move after
            // attention ends re-roll a direction. The route to the character's node is then
            // rebuilt.
            setPositionByNode(gs.enemyNode, gs.currentMap);
            setMovingVector( 0,  0);
            stop = true;
            followChibi(gs.enemyNode, gs.chibiNode, gs.currentMap);
        }
    }

    public void getHeadDamage(int amountOfDamage) {
        fullHeadDamage += amountOfDamage;
        hp -= amountOfDamage;
        // Cumulative head damage above 50 halves accuracy once, since doHeadOnce blocks a repeat;
        // hp is not clamped and can go below zero.
        if (fullHeadDamage > 50 && !doHeadOnce) {
            accuracy = 50;
            doHeadOnce = true;
        }
    }

    public void getArmsDamage(int amountOfDamage) {
        fullArmsDamage += amountOfDamage;
        hp -= amountOfDamage;
        // Past 50 cumulative arm damage the hit ceiling drops from 10 to 5, once.
        if (fullArmsDamage > 50 && !doArmsOnce) {
            hitPowerMax = 5;
            doArmsOnce = true;
        }
    }

    public void getBodyDamage(int amountOfDamage) {
        // Body hits only lower hp and have no threshold effect.
        hp -= amountOfDamage;
    }

    public void getLegsDamage(int amountOfDamage) {
        fullLegsDamage += amountOfDamage;
        hp -= amountOfDamage;
        if (fullLegsDamage > 50 && !doLegsOnce) {
            // Leg damage above 50 halves the speed and cancels every pending attack on
            // attackHandler.
            setVelocity(getVelocity() / 2);
            attackHandler.removeCallbacksAndMessages(null);
            doLegsOnce = true;
        }
    }

    public int generateMiss() {
        // Otherwise a roll of 0 to 100 at or above accuracy misses, so at accuracy 50 there are 50
        // hitting values out of 101.
        if (accuracy == 100)
            return 1;
        int missNumber = new Random().nextInt(101);
        return missNumber >= accuracy ? 0 : 1;
    }

    public int generateDamage() {
        int miss = generateMiss();
        // The 0/1 miss flag multiplies the roll, so the result is 1..hitPowerMax on a hit and 0 on
        // a miss.
        damage = (new Random().nextInt(hitPowerMax) + 1) * miss;
        setJustSeen(false);
        if (damage == 0) gs.enemyMissPositionY = 0;
        return damage;
    }

    public void attackOnChibi(ChibiCharacter cc, boolean able, int legsDemages) {
        this.able = able;

        // attackHandler runs on the main looper, so the dialog and the TextView updates run on
        // the UI thread.
        runnable = () -> {
            iter++;
            hit = true;
            if (!((GameActivity) gs.getGameContext()).isOnlineGame()) {
                // Offline, profile row "1" in the local DB holds the character's HP; a lethal hit
                // clamps it to 0 and shows a non-cancelable game-over dialog whose OK opens
                // MainActivity with the gameover extra.
                dbHelper.setHp("1", dbHelper.getProfile().getHp() - generateDamage());
                if (dbHelper.getProfile().getHp() <= 0) {
                    dbHelper.setHp("1", 0);
                    gs.chibiAlive = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(gs.getGameContext());
                    builder.setTitle(R.string.game_over);
                    builder.setMessage(R.string.to_main_manu);
                    builder.setCancelable(false);
                    Intent intentFinishedGame = new Intent(gs.getGameContext(), MainActivity.class);
                    intentFinishedGame.putExtra("gameover", true);
                    builder.setNeutralButton("OK", (dialog, which) -> {
                        gs.getGameContext().startActivity(intentFinishedGame);
                    });
                    builder.show();
                    ((GameActivity) gs.getContext()).showIntersitialAd();
                }
            }
            if (((GameActivity) gs.getGameContext()).isOnlineGame()) {
                hitPower = generateDamage();
                // Online, the check uses the current hp, but the new value is taken from
                // hpAktOnline; a lethal hit sets hp to 0 locally and sends 1 to the server, and
                // hpAktOnline is lowered by the hit either way.
                if(cc.getHp() - hitPower > 0) {
                    cc.setHp(cc.getHpAktOnline() - hitPower);
                    restModel.setHpAkt(((GameActivity) gs.getGameContext()).getLogin(), cc.getHp());
                }
                else {
                    cc.setHp(0);
                    restModel.setHpAkt(((GameActivity) gs.getGameContext()).getLogin(), 1);
                }
                cc.setHpAktOnline(cc.getHpAktOnline() - hitPower);

                if (cc.getHp() <= 0) {
                    gs.chibiAlive = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(gs.getGameContext());
                    builder.setTitle("Game over");
                    builder.setMessage("You get +20HP / half hour when you are offline. Return to main menu.");
                    builder.setCancelable(false);
                    Intent intentFinishedGame = new Intent(gs.getGameContext(), MainActivity.class);
                    intentFinishedGame.putExtra("gameover", true);
                    builder.setNeutralButton("OK", (dialog, which) -> {
                        gs.getGameContext().startActivity(intentFinishedGame);
                    });
                    builder.show();
                    ((GameActivity) gs.getContext()).showIntersitialAd();
                }
            }
            // After every hit the HP and MP text views are refreshed from the same source that
            // mode updated.
            if (!((GameActivity) gs.getGameContext()).isOnlineGame())
                gs.gameMainFragment.getTvHpAkt().setText(String.valueOf(dbHelper.getProfile().getHp()));
            else
                gs.gameMainFragment.getTvHpAkt().setText(String.valueOf(cc.getHp()));
            if (!((GameActivity) gs.getGameContext()).isOnlineGame())
                gs.gameMainFragment.getTvMpAkt().setText(String.valueOf(dbHelper.getProfile().getMp()));
            else
                gs.gameMainFragment.getTvMpAkt().setText(String.valueOf(cc.getMp()));
        };

        // Each able call posts another attack at the running total count, so three calls with
        // legsDemages 1 and 2000 ms delays post at 2000, 4000 and 6000 ms after their own calls.
        if (able) {
            if(isFirstValue) {
                startTime = System.nanoTime();
                isFirstValue = false;
            }
            if(!changeDelay)
                delay = 2000;
            else {
                // The listener's remainingTime replaces the delay for this call only, since
                // changeDelay is cleared here.
                delay = gs.gestureListenerMain.remainingTime;
                changeDelay = false;
            }
            gs.gameMainFragment.getHandlerChangeSpinnerWait().resume();
            count += delay * legsDemages;
            attackHandler.postDelayed(runnable, count);
        }
        if (!able) {
            // Disabling cancels every queued attack, pauses the wait spinner, and resets count and
            // iter, so the next able call starts again from a single delay.
            attackHandler.removeCallbacksAndMessages(null);
            gs.gameMainFragment.getHandlerChangeSpinnerWait().pause();
            count = 0;
            iter = 0;
            beforeFirstEnemyAttack = true;
        }
    }

    public void showBorderOfEnemyInterest(Canvas canvas) {
        // The four orange lines form a rectangle two cells beyond the sprite on every side, drawn
        // 5 px inward at left and right.
        canvas.drawLine(getX() - getCellWidth() * 2 + 5, getY() - getCellHeight() * 2, getX() + getWidthSmaller() + getCellWidth() * 2 - 5,
                getY() - getCellHeight() * 2, gs.pt.pOrangeThick);
        canvas.drawLine(getX() - getCellWidth() * 2 + 5, getY() + getHeightSmaller() + getCellHeight() * 2, getX() + getWidthSmaller() + getCellWidth() * 2 - 5,
                getY() + getHeightSmaller() + getCellHeight() * 2, gs.pt.pOrangeThick);
        canvas.drawLine(getX() - getCellWidth() * 2 + 5, getY() - getCellHeight() * 2, getX() - getCellWidth() * 2 + 5,
                getY() + getHeightSmaller() + getCellHeight() * 2, gs.pt.pOrangeThick);
        canvas.drawLine(getX() + getWidthSmaller() + getCellWidth() * 2 - 5, getY() - getCellHeight() * 2, getX() + getWidthSmaller() + getCellWidth() * 2 - 5,
                getY() + getHeightSmaller() + getCellHeight() * 2, gs.pt.pOrangeThick);
    }

    public void showHpMpOnCanvas(Canvas canvas, ChibiCharacter<?> chibi) {
        // Offline, the profile HP is drawn 30 px above the character's top and MP at its top, each
        // centered on the character by subtracting half its measured text width.
        if(!((GameActivity) gs.getGameContext()).isOnlineGame()) {
            canvas.drawText(String.valueOf(dbHelper.getProfile().getHp()), chibi.getX() + chibi.getWidthSmaller() / 2f
                            - pt.getWidthOfTextOnSpecificPT(String.valueOf(dbHelper.getProfile().getHp()), pt.pRed) / 2f,
                    chibi.getY() - 30, pt.pRed);
            canvas.drawText(String.valueOf(dbHelper.getProfile().getMp()), chibi.getX() + chibi.getWidthSmaller() / 2f
                            - pt.getWidthOfTextOnSpecificPT(String.valueOf(dbHelper.getProfile().getMp()), pt.pBlue) / 2f,
                    chibi.getY(), pt.pBlue);
        }

        if(((GameActivity) gs.getGameContext()).isOnlineGame()) {
            // Online, chibi1's hp is first refreshed from hpAktOnline, and both values are raised
            // further by the height of the login text measured in pBlack; positions come from the
            // chibi argument, values from gs.chibi1.
            gs.chibi1.setHp(gs.chibi1.getHpAktOnline());
            canvas.drawText(String.valueOf(gs.chibi1.getHp()), chibi.getX() + chibi.getWidthSmaller() / 2f
                            - pt.getWidthOfTextOnSpecificPT(String.valueOf(gs.chibi1.getHp()), pt.pRed) / 2f,
                    chibi.getY() - 30 - pt.getHeightOfTextOnSpecificPT(((GameActivity) gs.getGameContext()).getLogin(), pt.pBlack), pt.pRed);
            canvas.drawText(String.valueOf(gs.chibi1.getMp()), chibi.getX() + chibi.getWidthSmaller() / 2f
                            - pt.getWidthOfTextOnSpecificPT(String.valueOf(gs.chibi1.getMp()), pt.pBlue) / 2f,
                    chibi.getY() - pt.getHeightOfTextOnSpecificPT(((GameActivity) gs.getGameContext()).getLogin(), pt.pBlack), pt.pBlue);
        }


        // A wolf in the top row has no room above it, so its hp is drawn 20 px below the sprite;
        // otherwise it goes 10 px above.
        if(getY() < getCellHeight())
            canvas.drawText(String.valueOf(hp), getX() + getWidthSmaller() / 2f
                    - pt.getWidthOfTextOnSpecificPT(String.valueOf(hp), pt.pRed) / 2f, getY() + getHeightSmaller() + 20, pt.pRed);
        else
            canvas.drawText(String.valueOf(hp), getX() + getWidthSmaller() / 2f
                    - pt.getWidthOfTextOnSpecificPT(String.valueOf(hp), pt.pRed) / 2f, getY() - 10, pt.pRed);
    }


}
