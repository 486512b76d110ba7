/*
 * Defines the shared base for the game's SurfaceView screens: it registers itself as its own
 * holder callback, derives a cell grid of 7 columns by 12 rows from the display metrics, and holds
 * bitmaps, the current map, enemies and players. Subclasses must supply surfaceCreated and the
 * init and draw hooks; surfaceDestroyed here stops the loop thread and waits for it to end. Layout
 * params are kept in a field of this class through overridden accessors, and
 * setWidthHeightOfLayout sizes them from a map's column and row count times the cell size.
 */
package pl.torrolor.endlessblow.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pl.torrolor.endlessblow.model.Player;
import pl.torrolor.endlessblow.model.WolfEnemy;
import pl.torrolor.endlessblow.model.maps.EBMap;

public abstract class GameSurface extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * The display is split into 7 cell columns and 12 cell rows; cell sizes are screen pixels
     * divided by these, rounded down.
     */
    static final int COLUMN_NUMBER_ON_SCREEN = 7;
    static final int ROW_NUMBER_ON_SCREEN = 12;

    /**
     * Loop thread created by subclasses in surfaceCreated; surfaceDestroyed assumes it has been
     * set.
     */
    private GameThread gameThread;
    private Canvas canvas;
    private final Context gameContext;
    private ViewGroup.LayoutParams layoutParams;

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private int chibiNode;
    /**
     * Starts at 1, matching the one-based enemy numbering used by subclasses.
     */
    private int enemyId = 1;
    private final List<Player> players = new ArrayList<>();
    private List<WolfEnemy> enemies = new ArrayList<>();

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }

    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    public void setChibiBitmap(Bitmap chibiBitmap) {
        this.chibiBitmap = chibiBitmap;
    }

    public void setChibiNode(int chibiNode) {
        this.chibiNode = chibiNode;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setCurrentMap(EBMap currentMap) {
        this.currentMap = currentMap;
    }

    public void setDymekCzekaj3(Bitmap dymekCzekaj3) {
        this.dymekCzekaj3 = dymekCzekaj3;
    }

    public void setEnemies(List<WolfEnemy> enemies) {
        this.enemies = enemies;
    }

    public void setEnemyId(int enemyId) {
        this.enemyId = enemyId;
    }

    public void setGameThread(GameThread gameThread) {
        this.gameThread = gameThread;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public void setHitBitmap(Bitmap hitBitmap) {
        this.hitBitmap = hitBitmap;
    }

    /**
     * Stores the params in this class's field without passing them to View; getLayoutParams below
     * returns the same field, so both accessors work on this field.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public void setMapMainImageResized(Bitmap mapMainImageResized) {
        this.mapMainImageResized = mapMainImageResized;
    }

    public void setMapPvpArenaImageResized(Bitmap mapPvpArenaImageResized) {
        this.mapPvpArenaImageResized = mapPvpArenaImageResized;
    }

    public void setMapShopImageResized(Bitmap mapShopImageResized) {
        this.mapShopImageResized = mapShopImageResized;
    }

    public void setPlayerBitmap(Bitmap playerBitmap) {
        this.playerBitmap = playerBitmap;
    }

    public void setReducedChibiBitmap(Bitmap reducedChibiBitmap) {
        this.reducedChibiBitmap = reducedChibiBitmap;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * Every constructor keeps the context for getGameContext and adds this object as a holder
     * callback, so the surface lifecycle methods are called however the view is inflated.
     */
    public GameSurface(Context context) {
        super(context);
        this.gameContext = context;
        getHolder().addCallback(this);
    }

    public GameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.gameContext = context;
        getHolder().addCallback(this);
    }

    public GameSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.gameContext = context;
        getHolder().addCallback(this);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////
    // Getters -----------------------------------------------------------------------------
    ///////////////////////////////////////////////////////////////////////////////////////////

    public int getCellHeight() {
        return cellHeight;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getChibiNode() {
        return chibiNode;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getEnemyId() {
        return enemyId;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public Bitmap getChibiBitmap() {
        return chibiBitmap;
    }

    public Bitmap getDymekCzekaj3() {
        return dymekCzekaj3;
    }

    public Bitmap getHitBitmap() {
        return hitBitmap;
    }

    public Bitmap getMapMainImageResized() {
        return mapMainImageResized;
    }

    public Bitmap getMapShopImageResized() {
        return mapShopImageResized;
    }

    public Bitmap getPlayerBitmap() {
        return playerBitmap;
    }

    public Bitmap getReducedChibiBitmap() {
        return reducedChibiBitmap;
    }

    public GameThread getGameThread() {
        return gameThread;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public Context getGameContext() {
        return gameContext;
    }


    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public List<Player> getPlayers() {
        return players;
    }

    public List<WolfEnemy> getEnemies() {
        return enemies;
    }

    public EBMap getCurrentMap() {
        return currentMap;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public Bitmap getMapPvpArenaImageResized() {
        return mapPvpArenaImageResized;
    }

    //////////////////////////////////////////////////////////////////////////////
    // SurfaceView core methods -----------------------------------------------------------------------
    //////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Uses the whole display's pixel size, not the measured view size. For 1080x1920,
        // cellWidth is 1080 / 7 = 154 and cellHeight is 1920 / 12 = 160. These fields are set
        // directly, not through the setters.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;

        this.cellWidth = this.screenWidth / GameSurface.COLUMN_NUMBER_ON_SCREEN;
        this.cellHeight = this.screenHeight / GameSurface.ROW_NUMBER_ON_SCREEN;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Subclasses must build their state and start the game thread here.
     */
    @Override
    public abstract void surfaceCreated(SurfaceHolder holder);

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        // Clearing the running flag first lets the loop leave its cycle. join then blocks until
        // the thread ends, so drawing has stopped before the surface is released. An interrupt is
        // logged and the join is tried again until it succeeds.
        gameThread.setRunning(false);
        while (retry) {
            try {
                gameThread.join();
                retry = false;
            } catch (InterruptedException e) {
                Log.e("surfaceDestroyed error", e.getMessage());
            }
        }
    }

    @Override
    public void onCancelPendingInputEvents() {
        super.onCancelPendingInputEvents();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Requires gestureDetector to have been set, normally during the subclass's object setup;
        // returning true keeps the gesture events coming to this view.
        gestureDetector.onTouchEvent(event);
        performClick();
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // GameSurface own functional fields -----------------------------------------------------------------------------
    ///////////////////////////////////////////////////////////////////////////////////////////

    private int cellWidth;
    private int cellHeight;
    private int columnCount;
    private int rowCount;
    private int screenWidth;
    private int screenHeight;
    private Bitmap chibiBitmap;
    private Bitmap reducedChibiBitmap;
    private Bitmap playerBitmap;
    private Bitmap mapMainImageResized;
    private Bitmap mapPvpArenaImageResized;
    private Bitmap mapShopImageResized;
    private Bitmap hitBitmap;
    private Bitmap dymekCzekaj3;
    private EBMap currentMap;
    private GestureDetector gestureDetector;


    ///////////////////////////////////////////////////////////////////////////////////////////
    // GameSurface own methods -----------------------------------------------------------------------
    ///////////////////////////////////////////////////////////////////////////////////////////

    protected void setWidthHeightOfLayout(EBMap map) {
        // Width = cellWidth times map columns, and height = cellHeight times map rows.
        // layoutParams must already be set.
        this.layoutParams.width = this.cellWidth * map.getColNumber();
        this.layoutParams.height = this.cellHeight * map.getRowNumber();
        setLayoutParams(layoutParams);
    }

    /**
     * Creates the starting map when none exists.
     */
    protected abstract void initFirstMap();

    /**
     * Builds the scaled map bitmaps.
     */
    protected abstract void initMaps();

    /**
     * Creates characters and input handling; needs bitmaps and the current map.
     */
    protected abstract void initObjects();

    /**
     * Draws characters on the canvas stored for the current frame.
     */
    protected abstract void drawObjects();

    /**
     * Draws the background map on the stored canvas.
     */
    protected abstract void drawMapBitmap();

    /**
     * Advances the state of animated objects.
     */
    protected abstract void updateBitmapObjects();
}
