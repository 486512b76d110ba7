/*
 * Runs the main game board on a SurfaceView, where a chibi walks a grid of cells on a tiled main
 * map or shop map and meets a teleport and a chain of wolf enemies. Cells are numbered as column
 * plus column count times row, and these node numbers tie together tap paths, collisions, attack
 * range and teleport triggers. surfaceCreated loads the maps, bitmaps and objects and then starts
 * a GameThread. After that, draw does the per-frame work in a fixed order: draw the scene,
 * recompute nodes, handle attacks, advance movement along pathX/pathY, then check the teleport,
 * the NPC and whether the wolf has left the map. The map title and chibi position are saved to the
 * activity's preferences under online or offline keys. Spinners from the hosting activity are
 * moved next to the chibi and the current wolf while they are in attack range.
 */
package pl.torrolor.endlessblow.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.annimon.stream.Collectors;
import com.annimon.stream.LongStream;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.torrolor.endlessblow.R;
import pl.torrolor.endlessblow.activities.BaseActivity;
import pl.torrolor.endlessblow.activities.Credentials;
import pl.torrolor.endlessblow.activities.GameActivity;
import pl.torrolor.endlessblow.activities.GameMainFragment;
import pl.torrolor.endlessblow.activities.MainActivity;
import pl.torrolor.endlessblow.adapters.AttackOptionsAdapter;
import pl.torrolor.endlessblow.adapters.SpinnerAdapter;
import pl.torrolor.endlessblow.adapters.SpinnerAttackMenuOnItemSelectedListener;
import pl.torrolor.endlessblow.dto.AttackOptionsDto;
import pl.torrolor.endlessblow.interfaces.OnSurfaceViewCreated;
import pl.torrolor.endlessblow.model.ChibiCharacter;
import pl.torrolor.endlessblow.model.Edge;
import pl.torrolor.endlessblow.model.Enemy;
import pl.torrolor.endlessblow.model.Graph;
import pl.torrolor.endlessblow.model.MovingObject;
import pl.torrolor.endlessblow.model.Player;
import pl.torrolor.endlessblow.model.Teleport;
import pl.torrolor.endlessblow.model.Vertex;
import pl.torrolor.endlessblow.model.WolfEnemy;
import pl.torrolor.endlessblow.model.maps.EBMap;
import pl.torrolor.endlessblow.model.maps.MapMain;
import pl.torrolor.endlessblow.model.maps.MapShop;
import pl.torrolor.endlessblow.tmx.TileMapData;
import pl.torrolor.endlessblow.tmx.TmxLoader;
import pl.torrolor.endlessblow.utility.Util;

/**
 * Registered as its own SurfaceHolder.Callback in every constructor, so surfaceCreated starts the
 * game thread and surfaceDestroyed saves progress and stops the wolf check.
 */
public class GameMainSurface extends GameSurface implements SurfaceHolder.Callback {

    /**
     * Canvas of the current draw call, kept so the helpers that draw during the same frame can
     * reach it.
     */
    public Canvas canvas;

    //Bitmapy
    public Bitmap playerBitmap;
    public Bitmap chibiBitmap;
    public Bitmap reducedChibiBitmap;
    public Bitmap hitBitmap;
    public Bitmap dymekCzekaj3;

    private final Context context;

    public PaintTemplates pt;

    public Bitmap mapMainImageResizedLayer1; //normal map
    private Bitmap mapMainImageResizedLayer2;
    public Bitmap mapShopImageResized;
    Bitmap bitmapCoin;


    public int width;
    public int height;
    /**
     * Column and row counts for the grid lines, taken from the layout size in onMeasure.
     */
    private int widthDevidedByCellWidth;
    private int heightDevidedByCellHeight;
    public ChibiCharacter<GameMainSurface> chibi1;
    public GestureListenerMain gestureListenerMain;
    private GestureDetector gestureDetector;
    public final PointF downPT = new PointF();
    private ViewGroup.LayoutParams layoutParams;

    public int columnCount;
    public int rowCount;

    /**
     * Step count at the last direction update; setDirectionBooleanAndCenterChibi acts only when
     * steps has grown past it.
     */
    int steps2;
    public EBMap currentMap;
    public boolean startHorizontal;
    public boolean startVertical;
    public boolean startDiagonal;

    public boolean isTeleport;
    /**
     * Chibi centre when the current straight or diagonal run began; setSomeValuesBeforeNewStep
     * measures stepX and stepY from it.
     */
    public int chibiXCenterBeforeStep;
    public int chibiYCenterBeforeStep;
    /**
     * Upward offset of the "miss" label; it grows 20 px per frame and resets at 160.
     */
    public int chibiMissPositionY;
    public int enemyMissPositionY;

    public Graph graph;

    private Teleport teleport;
    public WolfEnemy enemy;
    public WolfEnemy currentEnemy;

    public GameMainFragment gameMainFragment;
    AppDrawer appDrawer;

    public Spinner spinerInteractionMenu;
    public Spinner spinerWait;

    public boolean newVertical;
    public boolean newHorizontal;
    public boolean newDiagonal;

    public Vertex[] vertices;
    private int pathYSize;

    /**
     * selectedNode is the tapped node; stallColision and mapMainCollisionLayer2 test it.
     */
    public int rowOfTapUp;
    public int columnOfTapUp;
    public int selectedNode;


    /**
     * Recomputed every frame in setSomeValues; enemyNode is -1 on the shop, so no chibi node can
     * equal it there.
     */
    public int chibiNode;
    public int enemyNode;
    public int movingVectorX;
    public int movingVectorY;
    /**
     * Offset added to spinner positions and subtracted from the coin target, so these stay aligned
     * with the drawn map.
     */
    public int moveX;
    public int moveY;
    /**
     * Keeps the coin flight drawing once it has started.
     */
    public boolean movingMoney;
    /**
     * All three handlers post to the main looper, so their runnables run on the UI thread and not
     * on the game thread.
     */
    final Handler handlerReduceSizeOfChibi = new Handler(Looper.getMainLooper());
    final Handler handlerChibiWaits = new Handler(Looper.getMainLooper());
    final Handler handlerCheckIfEnemyOutsideMap = new Handler(Looper.getMainLooper());
    private ExecutorService executorService;

    /**
     * One-based index into enemies of the wolf in play; currentEnemy is read from
     * enemies.get(enemyId - 1).
     */
    public int enemyId = 1;


    float chibi1XCenter = 0;
    float chibi1YCenter;
    public int steps;
    /**
     * Each constructor registers this view as its holder's callback; the three differ only in the
     * superclass constructor they call.
     */
    public GameMainSurface(Context context) {
        super(context);
        this.context = context;
        getHolder().addCallback(this);

    }

    public GameMainSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        getHolder().addCallback(this);


    }

    public GameMainSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        getHolder().addCallback(this);

    }


    public boolean attackOption = false;
    public boolean removeCalback = true;
    public boolean chibiAttacked = false;
    public boolean chibiAlive = true;
    public boolean enemyAlive = true;
    public Spinner spinerAttackMenu;
    public boolean[][] cellChecked = new boolean[100][160];

    private final List<Integer> interactionData = new ArrayList<Integer>();
    private final List<Integer> waitData = new ArrayList<Integer>();
    public int defaultChibiWidth;
    public int defaultChibiHeight;
    /**
     * Pixel points of the planned path, drawn by drawWhitePath; they must hold at least
     * listOfNodesSize entries each.
     */
    List<Integer> pathX = new ArrayList<>();
    List<Integer> pathY = new ArrayList<>();
    /**
     * One moving vector per path segment, indexed by the current step count.
     */
    List<Integer> movingVectorsX = new ArrayList<>();
    List<Integer> movingVectorsY = new ArrayList<>();
    /**
     * Node ids of the path as strings; contactWhithNpc and preventiveCheckingCollision parse them
     * with Integer.parseInt.
     */
    List<String> listOfNodes = new ArrayList<>();
    public int listOfNodesSize;
    public final List<Player> players = new ArrayList<Player>();
    public List<WolfEnemy> enemies = new ArrayList<WolfEnemy>();
    /**
     * stepX and stepY are pixel distances since the run began; stepsX, stepsY and stepsSkew are
     * cells walked per direction; the values ending in 2 are the counts saved when a run began.
     */
    double stepX, stepY, stepsX, stepsY, stepsSkew;
    double stepsX2, stepsY2, stepsSkew2;

    public VisualEffectWhenAttack visualEffect;
    public boolean attackEffect;
    public float touchX;
    public float touchY;
    public int allNodes;

    private String currentMapOnOff;

    private boolean stepsUp;

    private String chibiXOnOff;
    private String chibiYOnOff;
    public Bitmap bitmapCoins;
    public double coinStartX;
    public double coinStartY;
    public double finalCoinsX;
    public double finalCoinsY;
    public double coinX;
    public double coinY;
    public boolean fightOnHold = false;
    private int enemiesSize;
    public boolean isNewChibiWaitsPost = true;
    boolean startMoving;
    /**
     * Pixels the coin travels per frame.
     */
    int coinSpeed = 25;
    public boolean drawerOn;

    /**
     * Set once the saved chibi position has been applied, so the pre-draw listener does not apply
     * it again.
     */
    private boolean oneTimeSetChibiXY = false;


    public OnSurfaceViewCreated onSurfaceViewCreated;


    /**
     * True only when the fragment tagged main_fragment exists and is visible; it guards work that
     * touches that fragment's spinners and button.
     */
    private boolean isGameMainFragment() {
        Fragment fragment = ((GameActivity) getGameContext()).getSupportFragmentManager()
                .findFragmentByTag("main_fragment");
        return fragment != null && fragment.isVisible();
    }

    /**
     * The drawing order sets what lies on top: map, coins, grid, attack effect, labels, objects.
     * setSomeValues must run before the attack, movement and teleport checks, because they read
     * chibiNode and enemyNode.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        this.canvas = canvas;
        // Refreshed each frame because checkIfEnemyOutsideMap can advance enemyId; enemyId must
        // stay between 1 and enemies.size().
        currentEnemy = enemies.get(enemyId - 1);

        drawMapBitmap();

        drawCoinAndCoins();

        drawFieldLines(canvas);

        if (attackEffect && chibi1.getDamage() != 0) {
            visualEffect.drawAttackEffect(canvas, touchX, touchY);
        }
        updatePlayersLabels(canvas);
        if (isGameMainFragment()) {
            setSomeValues();
        }

        drawObjects();

        doMovementAnimationOrStay();

        addInteraction();

        //when enemy attack chibi
        enemyAttacks();
        if (isGameMainFragment()) {
            configureAbleToAttack();
        }

        if (isGameMainFragment()) {
            handleButtonCenerMap();
        }
        // Snapshot of the path length, read later in this frame by drawWhitePath and
        // contactWhithNpc.
        listOfNodesSize = listOfNodes.size();
        movementControl();

        hideSpinnersIfChibiInShopMap();
        contactWhithNpc();
        interactWithTeleport();
        checkIfEnemyOutsideMap();

    }

    /**
     * Once the wolf is dead on the main map, draws the coin pile at a target near the gold icon
     * and flies a single coin towards it. The angle is taken from coinStartX/Y, not from the
     * coin's current position, so the direction stays fixed. For example, with start (0, 0),
     * target (300, 400) and speed 25, the coin moves 15 px right and 20 px down each frame.
     */
    private void drawCoinAndCoins() {
        if ((!enemyAlive || movingMoney) && currentMap instanceof MapMain) {
            movingMoney = true;
            finalCoinsY = (gameMainFragment.getRightDrawerAdapter().goldIconY) - moveY;
            finalCoinsX = (getScreenWidth() - 400) - moveX;
            canvas.drawBitmap(bitmapCoins, (float) finalCoinsX, (float) finalCoinsY, null);
            double dx = finalCoinsX - coinStartX;
            double dy = finalCoinsY - coinStartY;
            double angle = Math.atan2(dy, dx);
            if (ableToFollowTheCoins()) {
                coinX += coinSpeed * Math.cos(angle);
                coinY += coinSpeed * Math.sin(angle);
            } else {
                // The coin then stays drawn where it stopped for as long as enemyAlive is false,
                // because the check above sets movingMoney again.
                movingMoney = false;
            }
            canvas.drawBitmap(bitmapCoin, (float) coinX, (float) coinY, null);
        }
    }

    /**
     * The flight ends when the coin is within one step of the target, or leaves the screen.
     */
    public boolean ableToFollowTheCoins() {
        // For example, a coin 20 px from the target with coinSpeed 25 returns false and stops
        // there.
        return Math.hypot(finalCoinsX - coinX, finalCoinsY - coinY) > coinSpeed &&
                coinX > 0 && coinX < getScreenWidth() && coinY > 0 && coinY < getScreenHeight();
    }

    /**
     * The cell size is the screen divided by the on-screen column and row counts. The view is then
     * sized to 8 × 12 cells for the main map or 10 × 8 cells for the shop. With a 135 px cell, the
     * main layout is 8 × 135 = 1080 px wide.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        layoutParams = getLayoutParams();

        setCellWidth(getScreenWidth() / COLUMN_NUMBER_ON_SCREEN);
        setCellHeight(getScreenHeight() / ROW_NUMBER_ON_SCREEN);

        if (currentMap == null || currentMap instanceof MapMain) {
            layoutParams.width = (getCellWidth() * 8);
            layoutParams.height = (getCellHeight() * 12);
        } else if (currentMap instanceof MapShop) {
            layoutParams.width = (getCellWidth() * 10);
            layoutParams.height = (getCellHeight() * 8);
        }

        setLayoutParams(layoutParams);
        width = layoutParams.width;
        height = layoutParams.height;
        // Both are exact cell counts (8 or 10 columns), because width and height were just set as
        // multiples of the cell size.
        columnCount = width / getCellWidth();
        rowCount = height / getCellHeight();
        widthDevidedByCellWidth = layoutParams.width / getCellWidth();
        heightDevidedByCellHeight = layoutParams.height / getCellHeight();
        requestLayout();

        // Online and offline games use separate preference keys, so one mode's save does not
        // overwrite the other. initFirstMap, initObjects and surfaceDestroyed read these keys.
        if (((BaseActivity) getContext()).isOnlineGame()) {
            currentMapOnOff = "current_map_online";
            chibiXOnOff = "chibi_x_online";
            chibiYOnOff = "chibi_y_online";
        } else {
            currentMapOnOff = "current_map_offline";
            chibiXOnOff = "chibi_x_offline";
            chibiYOnOff = "chibi_y_offline";
        }

    }

    /**
     * The order matters. initMaps needs the cell size from onMeasure, and initObjects needs
     * chibiBitmap from initBitmaps. The thread starts last, once everything it draws exists.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        initInitialDimensions();
        initFirstMap();
        initMaps();
        initBitmaps();
        initObjects();
        // The listener receives the new chibi. Without a listener, the activity opens Credentials
        // for an online game or MainActivity, carrying the continue flag, for an offline one.
        if (onSurfaceViewCreated != null) {
            onSurfaceViewCreated.onSurfaceViewCreated(chibi1);
        } else {
            if (((GameActivity) getGameContext()).isOnlineGame()) {
                getGameContext().startActivity(new Intent(getGameContext(), Credentials.class));
            } else {
                if (!((GameActivity) getGameContext()).isOnlineGame()) {
                    Intent intent = new Intent(getGameContext(), MainActivity.class);
                    intent.putExtra("continue", ((GameActivity) getGameContext()).isContinueGame());
                    getGameContext().startActivity(intent);
                }
            }
        }

        if (isGameMainFragment()) {
            initTvControl();
            initSpinners();
            // The chibi's wait-for-attack runnable is tied to the first wolf and posted once to
            // the main looper.
            chibiWaits = new ChibiCharacter.ChibiWaitsForAttack(this, enemies.get(0), chibiAttacked);
            handlerChibiWaits.post(chibiWaits);
        }

        // initFirstMap runs again after the objects exist, rebuilding currentMap from the saved
        // title just before the thread starts.
        initFirstMap();
        executorService = Executors.newFixedThreadPool(6);
        // setRunning(true) must come before start so the thread's loop does not exit at once.
        setGameThread(new GameThread<>(this, holder));
        getGameThread().setRunning(true);
        getGameThread().start();

    }

    /**
     * Stores the map and the position that initFirstMap and oneTimeSetChibiXY read on the next
     * start, then stops the game thread and the wolf check (the next frame starts it again).
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        ((BaseActivity) getContext()).getPrefsEditor().putString(currentMapOnOff, currentMap.getTitle())
                .putInt(chibiXOnOff, chibi1.getX()).putInt(chibiYOnOff, chibi1.getY()).apply();
        super.surfaceDestroyed(holder);
        handlerCheckIfEnemyOutsideMap.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCancelPendingInputEvents() {
        super.onCancelPendingInputEvents();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Every event goes to the gesture detector, which forwards it to GestureListenerMain.
     * Returning true keeps the view receiving the rest of each gesture, and performClick keeps
     * accessibility click handling intact.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        gestureDetector.onTouchEvent(event);
        this.performClick();
        return true;
    }


    /**
     * The teleport sits on node 13 of the main map or node 65 of the shop, chosen by the saved
     * title; main is the default.
     */
    @Override
    public void initObjects() {

        if (((BaseActivity) getContext()).getPrefs().getString(currentMapOnOff, "").equals("main")) {
            teleport = new Teleport(this, currentMap, 13);
        } else if (((BaseActivity) getContext()).getPrefs().getString(currentMapOnOff, "").equals("shop")) {
            teleport = new Teleport(this, currentMap, 65);
        } else {
            teleport = new Teleport(this, currentMap, 13);
        }
        // Snaps the teleport to the centre of its cell: cell start, plus half a cell, minus half
        // the frame. With a 100 px cell, x = 250 and a 40 px frame, this gives 200 + 50 − 20 =
        // 230.
        teleport.setX((getCellWidth() * (teleport.getX() / getCellWidth())) + (getCellWidth() / 2) - (teleport.getFrameWidth() / 2));
        teleport.setY((getCellHeight() * (teleport.getY() / getCellHeight())) + (getCellHeight() / 2) - (teleport.getFrameHeight() / 2));

        chibi1 = new ChibiCharacter<GameMainSurface>(this, chibiBitmap, 3, 3);
        // Full sprite size, kept so teleportChibiToMap can shrink from it and restore it.
        defaultChibiWidth = chibi1.getWidthBigger();
        defaultChibiHeight = chibi1.getHeightBigger();

        // Only registers a pre-draw listener; the saved position is applied later, once the layout
        // matches the map.
        oneTimeSetChibiXY();

        // A wolf with id 0 that only supplies genPosition for the first real wolf; it is not added
        // to enemies.
        enemy = new WolfEnemy(0, this, 0, 0);
        enemies.add(new WolfEnemy(enemyId, this, enemy.genPosition(getWidth(), getHeight())[0], enemy.genPosition(getWidth(), getHeight())[1]));

        // Snaps the first wolf to the centre of its cell, in the same way as the teleport.
        enemies.get(enemyId - 1).setX((getCellWidth() * (enemies.get(enemyId - 1).getX() / getCellWidth())) + (getCellWidth() / 2) - (enemies.get(enemyId - 1).getWidthSmaller() / 2));
        enemies.get(enemyId - 1).setY((getCellHeight() * (enemies.get(enemyId - 1).getY() / getCellHeight())) + (getCellHeight() / 2) - (enemies.get(enemyId - 1).getHeightSmaller() / 2));
        pt = PaintTemplates.getInstance(getGameContext());
        gestureListenerMain = new GestureListenerMain(this);
        gestureDetector = new GestureDetector(getGameContext(), gestureListenerMain);
        visualEffect = new VisualEffectWhenAttack(getGameContext());
        if (isGameMainFragment()) {
            appDrawer = new AppDrawer((GameActivity) getGameContext());
        }else {
            Toast.makeText(getGameContext(), "dick", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With no map and no saved title, or with "main" saved, the main map is built with 96 nodes;
     * with "shop" saved, the shop is built with 80 nodes and the teleport at 65. Any other title
     * leaves an existing currentMap as it is.
     */
    @Override
    public void initFirstMap() {
        if (currentMap == null && ((BaseActivity) getContext()).getPrefs().getString(currentMapOnOff, "").equals("")) {

            allNodes = 96;
            currentMap = new MapMain(allNodes, this);
            configureAndchangeMap(allNodes, currentMap);


        } else if (((BaseActivity) getContext()).getPrefs().getString(currentMapOnOff, "").equals("main")) {
            allNodes = 96;
            currentMap = new MapMain(allNodes, this);
            configureAndchangeMap(allNodes, currentMap);


        } else if (((BaseActivity) getContext()).getPrefs().getString(currentMapOnOff, "").equals("shop")) {
            allNodes = 80;
            currentMap = new MapShop(allNodes, this);
            configureAndchangeMap(allNodes, currentMap);

            teleport = new Teleport(this, currentMap, 65);


        }
        // Reads the collision tiles from the main TMX and adds them to whatever currentMap is now.
        addColisionWithMapMainLayer2(TmxLoader.readTMX("endlessblow_main.tmx", context));

        // Asks for a new layout pass, so onMeasure sizes the view for the chosen map.
        requestLayout();
    }

    /**
     * The pre-draw listener runs before every draw, but it restores the saved position at most
     * once. It waits until the layout width matches the current map (8 cells on main, 10 on the
     * shop), meaning onMeasure has already applied that map's size. A saved 0 in either coordinate
     * counts as no save, but the flag is still set. Returning true lets the draw go ahead.
     */
    private void oneTimeSetChibiXY() {
        ViewTreeObserver vtoMap = this.getViewTreeObserver();
        vtoMap.addOnPreDrawListener(() -> {
            if (currentMap instanceof MapMain && layoutParams.width == getCellWidth() * 8 && !oneTimeSetChibiXY) {
                if (((BaseActivity) getContext()).getPrefs().getInt(chibiXOnOff, 0) != 0 && ((BaseActivity) getContext()).getPrefs().getInt(chibiYOnOff, 0) != 0) {
                    chibi1.setX(((BaseActivity) getContext()).getPrefs().getInt(chibiXOnOff, 0));
                    chibi1.setY(((BaseActivity) getContext()).getPrefs().getInt(chibiYOnOff, 0));
                }
                oneTimeSetChibiXY = true;
            }
            if (currentMap instanceof MapShop && layoutParams.width == getCellWidth() * 10 && !oneTimeSetChibiXY) {
                if (((BaseActivity) getContext()).getPrefs().getInt(chibiXOnOff, 0) != 0 && ((BaseActivity) getContext()).getPrefs().getInt(chibiYOnOff, 0) != 0) {
                    chibi1.setX(((BaseActivity) getContext()).getPrefs().getInt(chibiXOnOff, 0));
                    chibi1.setY(((BaseActivity) getContext()).getPrefs().getInt(chibiYOnOff, 0));
                }
                oneTimeSetChibiXY = true;
            }
            return true;
        });
    }


    /**
     * Each map bitmap is scaled so one tile fills one cell; a map 8 tiles wide with a 135 px cell
     * becomes 1080 px wide. Filtering is off, so tile edges stay sharp.
     */
    @Override
    protected void initMaps() {

        TileMapData tileMainMapData = TmxLoader.readTMX("endlessblow_main.tmx", context);
        int mapDataWidth = tileMainMapData.width;
        int mapDataHeight = tileMainMapData.height;
        Log.e("layers size", String.valueOf(tileMainMapData.layers.size()));


        Bitmap tempMapBitmap = TmxLoader.createBitmap(tileMainMapData, context, 0, 1);

        int downscaleToWidth = getCellWidth() * mapDataWidth;
        int downscaleToHeight = getCellHeight() * mapDataHeight;


        mapMainImageResizedLayer1 = Bitmap.createScaledBitmap(tempMapBitmap, downscaleToWidth, downscaleToHeight, false);


        TileMapData tileMapShopData = TmxLoader.readTMX("endlessblow_shop.tmx", context);
        int mapShopDataWidth = tileMapShopData.width;
        int mapShopDataHeight = tileMapShopData.height;
        Bitmap tempMapShopBitmap = TmxLoader.createBitmap(tileMapShopData, context, 0, tileMapShopData.layers.size());

        int downscaleToShopWidth = getCellWidth() * mapShopDataWidth;
        int downscaleToShopHeight = getCellHeight() * mapShopDataHeight;


        mapShopImageResized = Bitmap.createScaledBitmap(tempMapShopBitmap, downscaleToShopWidth, downscaleToShopHeight, false);


    }


    /**
     * For each row i of layer 1 that holds a tile equal to 21, one node is added to the map's
     * collision list. It is computed from i and the index of the first 21 in that row, so only the
     * first such tile in a row counts.
     */
    private void addColisionWithMapMainLayer2(TileMapData tileMainMapData) {
        Log.e("layer tree: ", Arrays.deepToString(tileMainMapData.layers.get(1).tiles));

        // Counts the rows of layer 1; the loop below runs once per row.
        int rows0 = 0;
        for (long[] ints : tileMainMapData.layers.get(1).tiles) {
            Log.e("aa0", Arrays.toString(ints));
            rows0 ++;
        }
        for (int i = 0; i < rows0; i++) {
            Log.e("aa1", String.valueOf(i));

            List<Long> list = LongStream.of(tileMainMapData.layers.get(1).tiles[i]).boxed().collect(Collectors.toList());
            if (list.contains(21L)) {
                Log.e("aa2", String.valueOf(currentMap.getNodeFromColAndRow(currentMap, i, list.indexOf(21L))));
                currentMap.getCollisionNodes().add(currentMap.getNodeFromColAndRow(currentMap, i, list.indexOf(21L)));
            }
            Log.e("aa3", String.valueOf(currentMap.getCollisionNodes().size()));
        }

        // Builds the graph and edges again after the collision list has been filled.
        configureAndchangeMap(allNodes, currentMap);
    }



    /**
     * Must run before initObjects, which builds the chibi from chibiBitmap.
     */
    private void initBitmaps() {
        playerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.other_player);

        chibiBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chibi1);

        hitBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.hit);
        dymekCzekaj3 = BitmapFactory.decodeResource(getResources(), R.drawable.dymek_czekaj_3);
        bitmapCoin = BitmapFactory.decodeResource(getResources(), R.mipmap.coin);
        bitmapCoins = BitmapFactory.decodeResource(getResources(), R.mipmap.coins);

    }

    /**
     * Shows the app version in green at the top-left of the activity.
     */
    private void initTvControl() {
        TextView textviewControl = ((GameActivity) getGameContext()).findViewById(R.id.textviewControl);
        textviewControl.setX(10);
        textviewControl.setY(1);
        textviewControl.setText(Util.getAppVersion(getGameContext()));
        textviewControl.setTextColor(Color.argb(255, 0, 204, 102));
    }

    /**
     * The interaction spinner offers two images and the wait spinner four. The wait spinner is
     * disabled, so it only displays state.
     */
    private void initSpinners() {
        interactionData.addAll(Arrays.asList(R.drawable.dymek_atak, R.drawable.dymek_interakcja));
        waitData.addAll(Arrays.asList(R.drawable.dymek_czekaj_1, R.drawable.dymek_czekaj_2, R.drawable.dymek_czekaj_3, R.drawable.dymek_atak));
        spinerInteractionMenu = ((GameActivity) getGameContext()).findViewById(R.id.spinnerInteraction);
        spinerInteractionMenu.setAdapter(new SpinnerAdapter(getGameContext(), interactionData));

        spinerWait = ((GameActivity) getGameContext()).findViewById(R.id.spinnerWait);
        spinerWait.setEnabled(false);
        spinerWait.setAdapter(new SpinnerAdapter(getGameContext(), waitData));


        spinerAttackMenu = ((GameActivity) getGameContext()).findViewById(R.id.spinner3);
        spinerAttackMenu.setAdapter(new AttackOptionsAdapter(getGameContext(), AttackOptionsDto.getDefaultAttackOptionsDto(getGameContext())));
        spinerAttackMenu.setOnItemSelectedListener(new SpinnerAttackMenuOnItemSelectedListener(GameMainSurface.this));
        // A touch-down clears attackOption so a fresh miss label can start. Returning false lets
        // the spinner handle the touch itself and open.
        spinerAttackMenu.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                attackOption = false;
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
            }

            return false;
        });
    }


    /**
     * True when the offset in whole cells passes a per-map limit. For example, on an 8-column main
     * map, moveX = 6 × cellWidth gives 6 ≥ 6. Integer division truncates towards zero, so negative
     * offsets are tested through -moveX and -moveY.
     */
    private boolean checkIfMapIsFarFromCenter() {

        if (currentMap instanceof MapMain &&
                ((moveX / getCellWidth()) >= currentMap.getColNumber() - 2 ||
                        (-moveX / getCellWidth()) >= currentMap.getColNumber() - 1 ||
                        (moveY / getCellHeight()) >= currentMap.getRowNumber() - 1 ||
                        (-moveY / getCellHeight()) >= currentMap.getRowNumber() - 1)) {

            return true;

        } else
            return currentMap instanceof MapShop && ((moveX / getCellWidth()) >= currentMap.getColNumber() - 4 ||
                    (-moveX / getCellWidth()) >= currentMap.getColNumber() - 1 ||
                    (moveY / getCellHeight() >= currentMap.getRowNumber() + 3) ||
                    (-moveY / getCellHeight()) >= currentMap.getRowNumber() - 1);
    }

    /**
     * Runs after configureAbleToAttack in each frame, so in the shop it overrides any visibility
     * set there.
     */
    private void hideSpinnersIfChibiInShopMap() {
        if (currentMap instanceof MapShop) {
            spinerWait.setVisibility(INVISIBLE);
            spinerAttackMenu.setVisibility(INVISIBLE);
            spinerInteractionMenu.setVisibility(INVISIBLE);
        }
    }

    public ChibiCharacter.ChibiWaitsForAttack chibiWaits;

    /**
     * Picks the animation frame for the chibi and the current wolf from their current moving
     * state.
     */
    void doMovementAnimationOrStay() {
        chibi1.createMovementAnimationOrStay(chibi1.getColCount());
        enemies.get(enemyId - 1).createMovementAnimationOrStay(enemies.get(enemyId - 1).getColCount());
    }


    /**
     * Whether the wolf may attack also depends on fightOnHold. After a damaging hit, the hit
     * sprite is drawn for this frame only, because the hit flag and the fragment's counter are
     * cleared right after.
     */
    private void enemyAttacks() {
        currentEnemy.attackOnChibi(chibi1, MovingObject.ableToAttack(fightOnHold, chibiAlive, enemyAlive,
                chibiNode, enemyNode, currentMap), 1);

        if (currentEnemy.isHit() && currentEnemy.getDamage() > 0) {
            currentEnemy.setBeforeFirstEnemyAttack(false);

            canvas.drawBitmap(hitBitmap, Enemy.generateHitX(this), Enemy.generateHitY(this), null);
            if (enemies.size() > 0) {
                currentEnemy.setHit(false);
                gameMainFragment.setCount(0);
            }
        }
    }

    /**
     * These checks run every frame. Standing on the teleport node starts the switch once
     * (isTeleport stays set until it is done), and the enemy turns back vertically when it reaches
     * node 13.
     */
    void interactWithTeleport() {
        if (currentMap instanceof MapMain && chibiNode == 13 && !isTeleport) {
            teleportChibiToMap("shop");
        }
        if (currentMap instanceof MapShop && chibiNode == 65 && !isTeleport) {
            teleportChibiToMap("main");
        }
        if (enemyNode == 13) {
            currentEnemy.setMovingVectorY(-currentEnemy.getMovingVectorY());
        }

    }

    /**
     * Hides both spinners and parks them off-screen at (-100, -100); the attack menu is left as it
     * is.
     */
    private void setSpinersConfigWhenUnableToAttack() {
        spinerInteractionMenu.setVisibility(INVISIBLE);
        spinerInteractionMenu.setX(-100);
        spinerInteractionMenu.setY(-100);
        spinerWait.setVisibility(INVISIBLE);
        spinerWait.setX(-100);
        spinerWait.setY(-100);
        gameMainFragment.setCount(0);
    }

    /**
     * Spinner positions add moveX and moveY. The interaction spinner sits 1.5 sprite heights above
     * the chibi: y = 400 with a 40 px sprite gives 340 + moveY. The wait spinner is half a height
     * above the wolf and hidden while the wolf is hit; the attack menu is 150 px above it.
     */
    private void setSpinersConfigWhenAbleToAttack() {
        if (!chibiAttacked) {
            spinerInteractionMenu.setX(chibi1.getX() - chibi1.getWidthSmaller() / 2f + moveX);
            spinerInteractionMenu.setY((chibi1.getY() - (chibi1.getHeightSmaller() + chibi1.getHeightSmaller() / 2f)) + moveY);
        }

        if (chibiAttacked) {
            spinerInteractionMenu.setX(-100); //spinner go into the edge
            spinerInteractionMenu.setY(-100);
        }

        spinerInteractionMenu.setVisibility(VISIBLE);
        spinerWait.setX(enemies.get(enemyId - 1).getX() + moveX);
        spinerWait.setY((enemies.get(enemyId - 1).getY() - enemies.get(enemyId - 1).getHeightSmaller() / 2f) + moveY);
        if (!enemies.get(enemyId - 1).isHit()) {
            spinerWait.setVisibility(VISIBLE);
        } else spinerWait.setVisibility(INVISIBLE);
        spinerAttackMenu.setX(enemies.get(enemyId - 1).getX() + moveX);
        spinerAttackMenu.setY(enemies.get(enemyId - 1).getY() - 150 + moveY);
    }

    /**
     * While contactWithNpc is set, the notice is drawn at half the chibi's x and 1.5 times its y
     * each frame; a chibi at (400, 300) puts it at (200, 450).
     */
    void contactWhithNpc() {
        if (currentMap instanceof MapShop && chibiNode == 32) {
            // Node 32 in the shop is the NPC. The chibi is moved back to the second-to-last path
            // node, which needs at least two entries in listOfNodes, and the walk ends there (the
            // next frame stops and centres it).
            chibiNode = Integer.parseInt(listOfNodes.get(listOfNodesSize - 2));
            ((MapShop) currentMap).setPositionByNode(chibi1, chibiNode);
            pathX.clear();
            pathY.clear();
            contactWithNpc = true;
        }
        if (contactWithNpc) {
            // pt must be set by initObjects before the first frame, since this and the other
            // drawing code use its paints.
            canvas.drawText(getResources().getString(R.string.in_preparation), chibi1.getX() - (chibi1.getX() / 2), chibi1.getY() + (chibi1.getY() / 2), pt.pInProgress);
        }
    }

    /**
     * Set in contactWhithNpc; while true, drawWhitePath draws no path.
     */
    public boolean contactWithNpc;

    /**
     * Recomputes the chibi's and the wolf's nodes each frame from their sprite positions. For x =
     * 230, a 100 px cell and a 40 px sprite, chibi1XCenter is 100 × 3 + 50 − 20 = 330, a position
     * in the next column.
     */
    private void setSomeValues() {
        chibi1XCenter = getCellWidth() * ((chibi1.getX() / getCellWidth()) + 1) + (getCellWidth() / 2f) - chibi1.getWidthSmaller() / 2f;
        chibi1YCenter = getCellHeight() * ((chibi1.getY() / getCellHeight()) + 1) + (getCellHeight() / 2f) - chibi1.getHeightSmaller() / 2f;
        int chibiX = (chibi1.getX() + getCellWidth() / 2 - (chibi1.getWidthSmaller() / 2));
        int chibiY = (chibi1.getY() + getCellHeight() / 2 - (chibi1.getHeightSmaller() / 2));

        // The wolf's point is its top-left plus half a cell, without subtracting its sprite size.
        int enemyX = ((currentEnemy.getX() + getCellWidth() / 2));
        int enemyY = ((currentEnemy.getY() + getCellHeight() / 2));

        // Node index from the cell under the chibi: with 8 columns, column 3 and row 2 give 3 + 8
        // × 2 = 19. Integer division makes any pixel inside a cell map to that cell. A diagonal
        // step passes a wall's corner on main: the chibi keeps its node there, so no walk starts
        // in a wall.
        int node = chibiX / getCellWidth() + (currentMap.getColNumber() * (chibiY / getCellHeight()));
        if (!(currentMap instanceof MapMain && currentMap.getCollisionNodes().contains(node))) chibiNode = node;
        if (currentMap.getTitle().equals("main")) {
            // A wolf walking out below the last row keeps that row's node until it is out.
            enemyNode = enemyX / getCellWidth() + (currentMap.getColNumber() * Math.min(enemyY / getCellHeight(), currentMap.getRowNumber() - 1));
        } else if (currentMap.getTitle().equals("shop")) {
            enemyNode = -1;
        }

        // Snapshot read by addInteraction to skip wolf work when the list is empty.
        enemiesSize = enemies.size();

    }

    /**
     * fightOnHold is passed as false here, so range alone decides whether the spinners show. The
     * miss label is drawn at offsets 0, 20, … 140, which is 8 frames, because both are reset in
     * the same frame the offset reaches 160.
     */
    void configureAbleToAttack() {
        if (MovingObject.ableToAttack(false, chibiAlive, enemyAlive,
                chibiNode, enemyNode, currentMap)) {
            chibi1.drawAttackArea(canvas);
            setSpinersConfigWhenAbleToAttack();

            if (attackOption && chibiMissPositionY <= 160) {
                if (chibi1.getDamage() == 0 && chibiAttacked) {
                    canvas.drawText(getGameContext().getString(R.string.miss), currentEnemy.getX(),
                            (float) currentEnemy.getY() - chibiMissPositionY, pt.pBlack);
                    chibiMissPositionY += 20;
                }
            }
            if (chibiMissPositionY >= 160) {
                attackOption = false;
                chibiMissPositionY = 0;
            }

        } else {
            setSpinersConfigWhenUnableToAttack();
        }
    }


    @Override
    public void drawMapBitmap() {
        if (((GameActivity) context).isDemo()) {
            if (currentMap instanceof MapMain) canvas.drawBitmap(mapMainImageResizedLayer1, 0, 0, pt.pMap);
        }
        if (((GameActivity) getGameContext()).isDemo()) {
            if (currentMap instanceof MapShop) {
                canvas.drawBitmap(mapShopImageResized, 0, 0, pt.pMap);
                enemyAlive = false;
            }
        }
    }

    /**
     * Per frame: record where a new run began, turn pixel distance into a step count, update
     * direction flags and snap on each new step, choose the vector for the current step, empty the
     * path during a teleport, then draw what remains.
     */
    private void movementControl() {
        setSomeValuesBeforeNewStep();

        setSteps();

        setDirectionBooleanAndCenterChibi();

        pathYSize = pathY.size();

        //move chibi
        setMovingVectorDependingOnSteps();

        //clean path
        cleanPathIfIsTeleport();

        //draw path
        drawWhitePath();
    }


    private void drawWhitePath() {
        if (!contactWithNpc) {
            // Draws segment i to i + 1 between consecutive path points. Nothing is drawn once the
            // chibi's centre sits on the last path point.
            for (int i = 0; i < listOfNodesSize - 1; i++) {
                if (!(chibi1.getX() + (chibi1.getWidthSmaller() / 2) == pathX.get(pathX.size() - 1) &&
                        chibi1.getY() + (chibi1.getHeightSmaller() / 2) == pathY.get(pathYSize - 1))) {
                    canvas.drawLine(pathX.get(i), pathY.get(i), pathX.get(i + 1), pathY.get(i + 1), pt.pWhite);
                }
            }
        } else {
            Log.e("sss3", "sss3");
        }
    }

    /**
     * Emptying the path while the teleport runs makes the next frame stop the chibi, since steps ≥
     * -1 holds for an empty path.
     */
    private void cleanPathIfIsTeleport() {
        if (isTeleport) {
            pathX.clear();
            pathY.clear();
            listOfNodes.clear();
            listOfNodesSize = 0;
        }
    }

    /**
     * steps indexes the per-segment vectors. With 4 path points, steps 0 to 2 choose a vector and
     * at 3 the chibi stops. On stopping, it is snapped to its cell unless the target was the
     * wolf's node, the counters are zeroed, and shop stalls are checked.
     */
    private void setMovingVectorDependingOnSteps() {
        if (steps < pathYSize - 1) {
            chibi1.setMovingVector(movingVectorsX.get(steps), movingVectorsY.get(steps));
        }

        if (steps >= pathYSize - 1) {
            chibi1.setMovingVector(0, 0);
            if (selectedNode != enemyNode) centerChibi();
            movingVectorX = movingVectorY = 0;
            steps2 = steps = 0;
            preventiveCheckingCollision();
        }

    }

    /**
     * If the chibi ended on a shop stall, it is put back on the first node of the path (on main,
     * setSomeValues never takes a wall as its node). The shop node list must match stallColision.
     * Node 32 is left out because contactWhithNpc handles it.
     */
    private void preventiveCheckingCollision() {
        if (currentMap instanceof MapShop &&
                        (chibiNode == 11 ||
                                chibiNode == 12 ||
                                chibiNode == 13 ||
                                chibiNode == 21 ||
                                chibiNode == 22 ||
                                chibiNode == 23 ||
                                chibiNode == 31 ||
                                chibiNode == 33)) {

            chibiNode = Integer.parseInt(listOfNodes.get(0));
            currentMap.setPositionByNode(chibi1, chibiNode);
        }
    }

    /**
     * Runs once each time steps grows, that is, when a cell is crossed. Moving vertically clears
     * newVertical but sets the other two flags, so only a change to another direction records a
     * new run start. Each step also snaps the chibi to its cell, which keeps pixel drift from
     * building up.
     */
    private void setDirectionBooleanAndCenterChibi() {
        if (steps2 < steps) {

            if (chibi1.getMovingVectorX() == 0 && chibi1.getMovingVectorY() != 0) {
                newVertical = false;
                newHorizontal = true;
                newDiagonal = true;
            }
            if (chibi1.getMovingVectorX() != 0 && chibi1.getMovingVectorY() == 0) {
                newHorizontal = false;
                newVertical = true;
                newDiagonal = true;
            }
            if (chibi1.getMovingVectorX() != 0 && chibi1.getMovingVectorY() != 0) {
                // A turn from one diagonal to the other is a new direction too.
                newDiagonal = steps < movingVectorsX.size() && (movingVectorsX.get(steps) != chibi1.getMovingVectorX() || movingVectorsY.get(steps) != chibi1.getMovingVectorY());
                newHorizontal = true;
                newVertical = true;
            }


            stepsUp = true;
            centerChibi();

            steps2 = steps;
        }
    }

    /**
     * Turns pixel distance since the run began into cells walked: the saved count plus distance
     * divided by cell size. A diagonal divides the straight-line distance by the cell diagonal:
     * 100 px on each axis with 100 px cells gives √20000 / √20000 = 1. The sum is truncated, so
     * 1.0 + 0.6 gives step 1.
     */
    private void setSteps() {
        if (chibi1.getMovingVectorX() != 0 && chibi1.getMovingVectorY() == 0) {
            if (stepsX == 0) startHorizontal = true;
            stepsX = stepsX2 + stepX / getCellWidth();
            // Cleared after use so a later branch in this call does not count the same distance
            // again; setSomeValuesBeforeNewStep measures it again next frame.
            stepX = 0;
        }
        if (chibi1.getMovingVectorX() == 0 && chibi1.getMovingVectorY() != 0) {
            if (stepsY == 0) startVertical = true;
            stepsY = stepsY2 + stepY / getCellHeight();
            stepY = 0;
        }
        if (chibi1.getMovingVectorY() != 0 && chibi1.getMovingVectorX() != 0) {

            if (stepsSkew == 0) startDiagonal = true;

            stepsSkew = stepsSkew2 + ((Math.sqrt((stepX * stepX) + (stepY * stepY))) / (Math.sqrt((getCellWidth() * getCellWidth()) + ((getCellHeight() * getCellHeight())))));
            stepX = 0;
            stepY = 0;

        }
        steps = (int) (stepsX + stepsY + stepsSkew);
    }

    /**
     * When stepsUp is set and the flag for the current kind of motion is set, the current count
     * and centre are saved as the start of a new run. Each branch clears stepsUp, so only one can
     * fire per step. The distances are then measured from that start: a start centre x of 250 and
     * a current one of 310 give stepX = 60.
     */
    private void setSomeValuesBeforeNewStep() {
        //wartości przed nowym krokiem
        if (stepsUp && newDiagonal && chibi1.getMovingVectorY() != 0 && chibi1.getMovingVectorX() != 0) {
            stepsSkew2 = stepsSkew;
            chibiXCenterBeforeStep = chibi1.getX() + chibi1.getWidthSmaller() / 2;
            chibiYCenterBeforeStep = chibi1.getY() + chibi1.getHeightSmaller() / 2;
            stepsUp = false;
        }
        if (stepsUp && newHorizontal && chibi1.getMovingVectorY() == 0 && chibi1.getMovingVectorX() != 0) {
            stepsX2 = stepsX;
            chibiXCenterBeforeStep = chibi1.getX() + chibi1.getWidthSmaller() / 2;
            chibiYCenterBeforeStep = chibi1.getY() + chibi1.getHeightSmaller() / 2;
            stepsUp = false;
        }
        if (stepsUp && newVertical && chibi1.getMovingVectorY() != 0 && chibi1.getMovingVectorX() == 0) {
            stepsY2 = stepsY;
            chibiXCenterBeforeStep = chibi1.getX() + chibi1.getWidthSmaller() / 2;
            chibiYCenterBeforeStep = chibi1.getY() + chibi1.getHeightSmaller() / 2;
            stepsUp = false;
        }
        stepX = Math.abs(chibiXCenterBeforeStep - chibi1.getX() - chibi1.getWidthSmaller() / 2);
        stepY = Math.abs(chibiYCenterBeforeStep - chibi1.getY() - chibi1.getHeightSmaller() / 2);

    }


    /**
     * Snaps the sprite to the centre of the cell holding its top-left corner: x = 245 with a 100
     * px cell and a 40 px sprite gives 200 + 50 − 20 = 230.
     */
    private void centerChibi() {
        chibi1.setX((getCellWidth() * (chibi1.getX() / getCellWidth()) + (getCellWidth() / 2) - chibi1.getWidthSmaller() / 2));
        chibi1.setY(getCellHeight() * (chibi1.getY() / getCellHeight()) + (getCellHeight() / 2) - chibi1.getHeightSmaller() / 2);
    }


    @Override
    public void drawObjects() {
        if (((GameActivity) getGameContext()).isDemo()) {
            teleport.draw(canvas);
            chibi1.draw(canvas);
            if (currentMap.getTitle().equals("main")) currentEnemy.draw(canvas);
        }
    }


    /**
     * Places the new player at the centre of the node's cell. The bitmap is decoded on the spot if
     * initBitmaps has not run yet.
     */
    public void addPlayer(String login, String currentMapName, int node, int lvl) {
        players.add(new Player(login, currentMapName, this, (playerBitmap != null ? playerBitmap : BitmapFactory.decodeResource(getResources(), R.drawable.other_player)),
                Util.centerPositions(currentMap.getXCenterByNode(node), currentMap.getYCenterByNode(node), this).getX(),
                Util.centerPositions(currentMap.getXCenterByNode(node), currentMap.getYCenterByNode(node), this).getY(), lvl));
    }

    /**
     * Online only. The local player's own entry is drawn at half opacity when the switchState
     * preference is true (default true); other players on the same map are drawn normally with a
     * black label. Labels are centred on the node: a node centre at x = 350 and an 80 px text
     * start at 310.
     */
    private void updatePlayersLabels(Canvas canvas) {

        if (players.size() > 0 && ((GameActivity) getGameContext()).isOnlineGame()) {
            for (Player player : players) {

                if ((((GameActivity) getGameContext()).getPrefs().getBoolean("switchState", true) && player.getLogin().equals(((GameActivity) getGameContext()).getLogin()))) {
                    if (player.getCurrentMap().equals(currentMap.getTitle())) {
                        int pX = player.getX() + getCellWidth() / 2 - player.getFrameWidth();
                        int pY = player.getY() + getCellHeight() / 2 - (player.getFrameHeight() / 2);
                        player.setPlayerNode((pX / getCellWidth() + (currentMap.getColNumber() * (pY / getCellHeight()))));

                        player.drawWithOpacity50(canvas);

                        canvas.drawText(player.getLogin(), currentMap.getXCenterByNode(player.getPlayerNode()) - (pt.getWidthOfTextOnSpecificPT(player.getLogin(), pt.pWithOpacity50) / 2), player.getY() + 20, pt.pWithOpacity50);

                    }
                } else if (!player.getLogin().equals(((GameActivity) getGameContext()).getLogin())) {
                    if (player.getCurrentMap().equals(currentMap.getTitle())) {
                        int pX = player.getX() + getCellWidth() / 2 - player.getFrameWidth();
                        int pY = player.getY() + getCellHeight() / 2 - (player.getFrameHeight() / 2);
                        player.setPlayerNode((pX / getCellWidth() + (currentMap.getColNumber() * (pY / getCellHeight()))));
                        player.draw(canvas);
                        canvas.drawText(player.getLogin(), currentMap.getXCenterByNode(player.getPlayerNode()) - (pt.getWidthOfTextOnSpecificPT(player.getLogin(), pt.pWithOpacity50) / 2), player.getY() + 20, pt.pBlack);
                    }
                }

            }
        }

    }

    /**
     * Tapped shop stall nodes; the list must match preventiveCheckingCollision.
     */
    boolean stallColision() {
        if (currentMap instanceof MapShop && (
                selectedNode == 11 ||
                        selectedNode == 12 ||
                        selectedNode == 13 ||
                        selectedNode == 21 ||
                        selectedNode == 22 ||
                        selectedNode == 23 ||
                        selectedNode == 31 ||
                        selectedNode == 33)) {
            return true;
        } else return false;
    }

    /**
     * True only on the main map when its collision list holds selectedNode.
     */
    boolean mapMainCollisionLayer2() {
        return currentMap instanceof MapMain && (Stream.of(currentMap.getCollisionNodes()).filter(integer -> integer == selectedNode).findFirst().isPresent() && selectedNode == Stream.of(currentMap.getCollisionNodes()).filter(integer -> integer == selectedNode).findFirst().get());
    }

    @Override
    public void updateBitmapObjects() {
        chibi1.update();
        enemies.get(enemyId - 1).update();
        teleport.update();

    }

    /**
     * Draws lines at 0, one cell, two cells and so on: with 8 columns that is 8 vertical lines,
     * the last at 7 cells.
     */
    void drawFieldLines(Canvas canvas) {
        for (int c = 0; c < widthDevidedByCellWidth; c++) {
            canvas.drawLine(getCellWidth() * c, 0, getCellWidth() * c, height, pt.pBlack);
        }

        for (int r = 0; r < heightDevidedByCellHeight; r++) {
            canvas.drawLine(0, getCellHeight() * r, width, getCellHeight() * r, pt.pBlack);
        }
    }

    /**
     * The wolf roams only while alive, given the view's own position in its parent. It shows its
     * attention marker only when it notices the chibi.
     */
    void addInteraction() {
        if (enemiesSize > 0 && enemyAlive) currentEnemy.moveFreely((int) getX(), (int) getY());

        if (enemiesSize > 0)
            if (currentEnemy.checkAttention(chibi1) && enemyAlive) {
                currentEnemy.showAttention(canvas, chibi1);

            }
    }

    public int teleportShrink;
    public boolean mapChanged;

    /**
     * Shrinks the chibi in 5 px ticks every 75 ms, then switches the map once teleportShrink
     * passes twice its height, which each tick has already shrunk. Width shrinks by teleportShrink
     * and height by 2 × teleportShrink per tick: with a height of 60, teleportShrink runs 0 to 25
     * in 6 ticks (about 0.45 s) and the chibi ends 10 px tall. teleportShrink and mapChanged are
     * fields, so they are reset at the end for the next teleport.
     */
    public void teleportChibiToMap(String currentMapTitle) {
        // shrinks the chibi step by step, then switches the map once it has vanished
        Runnable shrinkThenSwitchMap = new Runnable() {
            @Override
            public void run() {
                if (teleportShrink <= chibi1.getHeightBigger() + chibi1.getHeightBigger()) {
                    // Set again on every tick, so teleport triggers stay blocked and the path
                    // stays empty while shrinking.
                    isTeleport = true;
                    reducedChibiBitmap = Bitmap.createScaledBitmap(chibiBitmap, defaultChibiWidth - teleportShrink, defaultChibiHeight - (teleportShrink * 2), false);
                    chibi1.resizeImage(reducedChibiBitmap);
                    invalidate();
                    teleportShrink += 5;
                    handlerReduceSizeOfChibi.postDelayed(this, 75);
                } else {
                    // Full size is restored before the map switch, so the chibi reappears at
                    // normal size.
                    chibi1.resizeImage(chibiBitmap);
                    if (currentMapTitle.equals("shop")) {
                        if (!mapChanged) {
                            allNodes = 80;
                            configureAndchangeMap(allNodes, new MapShop(allNodes, GameMainSurface.this));
                            // The chibi lands on node 64, not on the teleport's node 65, so the
                            // trigger does not fire again at once.
                            chibi1.setPositionByNode(64, currentMap);
                            chibiNode = 64;
                            teleport = new Teleport(GameMainSurface.this, currentMap, 65);
                            enemyNode = -1;
                            mapChanged = true;
                        }
                    }
                    if (currentMapTitle.equals("main")) {
                        if (!mapChanged) {
                            allNodes = 96;
                            configureAndchangeMap(allNodes, new MapMain(allNodes, GameMainSurface.this));
                            // A fresh MapMain starts with an empty collision list, so the TMX
                            // collisions are added again.
                            addColisionWithMapMainLayer2(TmxLoader.readTMX("endlessblow_main.tmx", context));
                            chibi1.setPositionByNode(0, currentMap);
                            teleport = new Teleport(GameMainSurface.this, currentMap, 13);
                            chibiNode = 0;
                            // Brings the wolf back, since drawing the shop cleared enemyAlive.
                            enemyAlive = true;
                            mapChanged = true;
                        }
                    }
                    teleport.setX((getCellWidth() * (teleport.getX() / getCellWidth())) + (getCellWidth() / 2) - (teleport.getFrameWidth() / 2));
                    teleport.setY((getCellHeight() * (teleport.getY() / getCellHeight())) + (getCellHeight() / 2) - (teleport.getFrameHeight() / 2));
                    // Resizes the view to the new map's cells; requestLayout then runs onMeasure,
                    // which sets the size for that map type.
                    setWidthHeightOfLayout(currentMap);
                    teleportShrink = 0;
                    mapChanged = false;
                    isTeleport = false;
                    handlerReduceSizeOfChibi.removeCallbacks(this);
                    requestLayout();
                    invalidate();
                }
            }
        };
        // Set before the first tick, so the next frame cannot start a second teleport while this
        // one is queued.
        isTeleport = true;
        handlerReduceSizeOfChibi.post(shrinkThenSwitchMap);
    }

    @Override
    public void setWidthHeightOfLayout(EBMap map) {
        // For the 8-column main map this is 8 × cellWidth.
        layoutParams.width = (getCellWidth() * map.getColNumber());
        layoutParams.height = (getCellHeight() * map.getRowNumber());
        setLayoutParams(layoutParams);
    }

    /**
     * Graph, vertices and edges must be built in this order, because the edges are added to the
     * graph taken first. An exception on any edge is logged and skips the remaining edges.
     * currentMap is assigned last, so the passed map becomes current either way.
     */
    public void configureAndchangeMap(int allNodes, EBMap map) {

        graph = map.getGraph();
        map.addVertex();
        vertices = new Vertex[(allNodes)];
        vertices = map.getVertices();
        map.createEdges();
        List<Edge> edges = map.getEdges();
        try {
            for (Edge edge : edges) {
                graph.addEdge(edge.getOne(), edge.getTwo(), edge.getWeight());
            }
        } catch (Exception exception) {
            Log.e("Adding edge er: ", exception.toString());
        }
        currentMap = map;
    }

    /**
     * Shows and enables the centre-map button only while the map is far from centre, and hides and
     * disables it otherwise.
     */
    private void handleButtonCenerMap() {
        if (checkIfMapIsFarFromCenter()) {
            if (isGameMainFragment()) {
                gameMainFragment.getBCenterMap().setVisibility(VISIBLE);
                gameMainFragment.getBCenterMap().setEnabled(true);
            }
        } else {
            if (isGameMainFragment()) {
                gameMainFragment.getBCenterMap().setVisibility(INVISIBLE);
                gameMainFragment.getBCenterMap().setEnabled(false);
            }
        }
    }

    /**
     * Runs at once and then again every 1000 ms. Each run replaces the check still waiting, so
     * with draw calling this every frame one check waits at most, until surfaceDestroyed drops it.
     * If enemyId has gone past the list, it wraps to 1.
     * When the current enemy leaves the map on any side, its handler is cleared and a new enemy
     * with the next id is added, placed from the previous one. The list keeps growing.
     */
    public void checkIfEnemyOutsideMap() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (enemies.size() > 0) {
                    if (enemyId > enemies.size()) enemyId = 1;
                    if (enemies.get(enemyId - 1).isOffTheMap()) {
                        enemies.get(enemyId - 1).getAttackHandler().removeCallbacksAndMessages(null);
                        enemyId += 1;
                        // The new wolf's position comes from genPosition of the wolf that just
                        // left, at index enemyId - 2 after the increment.
                        enemies.add(new WolfEnemy(enemyId, GameMainSurface.this,
                                enemies.get(enemyId - 2).genPosition(getWidth(), getHeight())[0],
                                enemies.get(enemyId - 2).genPosition(getWidth(), getHeight())[1]));
                        // Registers this check as the new wolf's listener.
                        enemies.get(enemyId - 1).setListener(this::run);
                    }
                }

                handlerCheckIfEnemyOutsideMap.removeCallbacksAndMessages(null);
                handlerCheckIfEnemyOutsideMap.postDelayed(this, 1000);
            }
        };
        // The first run happens on the calling thread; every later run comes from the main-looper
        // handler.
        runnable.run();
    }


    private void initInitialDimensions() {

    }

}
