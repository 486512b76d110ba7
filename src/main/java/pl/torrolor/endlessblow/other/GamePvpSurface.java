/*
 * Runs the player-versus-player arena screen as a SurfaceView: it measures a cell grid from the
 * display, builds the arena map and its node graph, renders the arena's tile map into one scaled
 * bitmap, places a chibi and the PvP player on map nodes, and starts a GameThread bound to this
 * surface. Setup happens in surfaceCreated in a fixed order, because later steps read cell sizes,
 * the current map and bitmaps set by earlier ones. Each frame, draw paints the map bitmap, then
 * the characters, then grid lines. Touches go to a GestureDetector built in initObjects.
 */
package pl.torrolor.endlessblow.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.torrolor.endlessblow.R;
import pl.torrolor.endlessblow.activities.GameActivity;
import pl.torrolor.endlessblow.activities.GameMainFragment;
import pl.torrolor.endlessblow.interfaces.OnSurfaceViewCreated;
import pl.torrolor.endlessblow.model.ChibiCharacter;
import pl.torrolor.endlessblow.model.Edge;
import pl.torrolor.endlessblow.model.Graph;
import pl.torrolor.endlessblow.model.Player;
import pl.torrolor.endlessblow.model.Vertex;
import pl.torrolor.endlessblow.model.WolfEnemy;
import pl.torrolor.endlessblow.model.maps.EBMap;
import pl.torrolor.endlessblow.model.maps.MapPvpArena;
import pl.torrolor.endlessblow.tmx.TileMapData;
import pl.torrolor.endlessblow.tmx.TmxLoader;

/**
 * Declares its own copies of most of GameSurface's state and overrides the matching getters and
 * setters, so parent code that calls these accessors reads and writes this class's fields, not the
 * parent's private ones.
 */
public class GamePvpSurface extends GameSurface implements SurfaceHolder.Callback {

    private ViewGroup.LayoutParams layoutParams;
    private Player playerPvp;
    private GestureDetector gestureDetector;
    private PaintTemplates pt;
    private GameMainFragment gameMainFragment;
    private OnSurfaceViewCreated onSurfaceViewCreated;
    private TextView tv1Player;
    private TextView tv2Player;
    /**
     * One-based: updateBitmapObjects reads enemies at enemyId - 1, so the list must hold at least
     * enemyId entries when that runs.
     */
    private int enemyId = 1;
    /**
     * Count of map nodes passed to the arena map; initFirstMap sets it to 96.
     */
    private int allNodes;
    /**
     * Horizontal offset added only to the vertical grid lines in drawFieldLines; horizontal lines
     * ignore it.
     */
    private int movedX;
    private int index;
    private Canvas canvas;
    private int cellHeight;
    private int cellWidth;
    private Bitmap chibiBitmap;
    private int columnCount;
    private EBMap currentMap;
    private Bitmap dymekCzekaj3;
    private Bitmap hitBitmap;
    private Bitmap mapMainImageResized;
    private Bitmap mapPvpArenaImageResized;
    private Bitmap mapShopImageResized;
    private Bitmap playerBitmap;
    private int rowCount;
    private int screenHeight;
    private int screenWidth;
    private List<WolfEnemy> enemies = new ArrayList<>();
    private final Context gameContext;

    private Vertex[] vertices;

    public void setAllNodes(int allNodes) {
        this.allNodes = allNodes;
    }

    @Override
    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }

    @Override
    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    @Override
    public void setChibiBitmap(Bitmap chibiBitmap) {
        this.chibiBitmap = chibiBitmap;
    }

    private ChibiCharacter<GamePvpSurface> chibi1;

    public void setChibi1(ChibiCharacter<GamePvpSurface> chibi1) {
        this.chibi1 = chibi1;
    }

    @Override
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    @Override
    public void setCurrentMap(EBMap currentMap) {
        this.currentMap = currentMap;
    }

    private int defaultChibiWidth;
    private int defaultChibiHeight;

    public void setDefaultChibiHeight(int defaultChibiHeight) {
        this.defaultChibiHeight = defaultChibiHeight;
    }

    public void setDefaultChibiWidth(int defaultChibiWidth) {
        this.defaultChibiWidth = defaultChibiWidth;
    }

    @Override
    public void setDymekCzekaj3(Bitmap dymekCzekaj3) {
        this.dymekCzekaj3 = dymekCzekaj3;
    }

    @Override
    public void setEnemies(List<WolfEnemy> enemies) {
        this.enemies = enemies;
    }

    @Override
    public void setEnemyId(int enemyId) {
        this.enemyId = enemyId;
    }

    public void setGameMainFragment(GameMainFragment gameMainFragment) {
        this.gameMainFragment = gameMainFragment;
    }

    @Override
    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    private Graph graph;

    public void setGraph(Graph graph) {
        this.graph = graph;
    }

    @Override
    public void setHitBitmap(Bitmap hitBitmap) {
        this.hitBitmap = hitBitmap;
    }

    public void setI(int index) {
        this.index = index;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    @Override
    public void setMapMainImageResized(Bitmap mapMainImageResized) {
        this.mapMainImageResized = mapMainImageResized;
    }

    @Override
    public void setMapPvpArenaImageResized(Bitmap mapPvpArenaImageResized) {
        this.mapPvpArenaImageResized = mapPvpArenaImageResized;
    }

    @Override
    public void setMapShopImageResized(Bitmap mapShopImageResized) {
        this.mapShopImageResized = mapShopImageResized;
    }

    public void setMovedX(int movedX) {
        this.movedX = movedX;
    }

    public void setOnSurfaceViewCreated(OnSurfaceViewCreated onSurfaceViewCreated) {
        this.onSurfaceViewCreated = onSurfaceViewCreated;
    }

    @Override
    public void setPlayerBitmap(Bitmap playerBitmap) {
        this.playerBitmap = playerBitmap;
    }

    public void setPlayerPvp(Player playerPvp) {
        this.playerPvp = playerPvp;
    }

    public void setPt(PaintTemplates pt) {
        this.pt = pt;
    }

    @Override
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    @Override
    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    @Override
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setTv1Player(TextView tv1Player) {
        this.tv1Player = tv1Player;
    }

    public void setTv2Player(TextView tv2Player) {
        this.tv2Player = tv2Player;
    }

    public void setVertices(Vertex[] vertices) {
        this.vertices = vertices;
    }

    /**
     * Registers this object as the holder callback so that surfaceCreated and surfaceDestroyed
     * drive setup and teardown of the game loop.
     */
    public GamePvpSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.gameContext = context;
        getHolder().addCallback(this);
    }


    // Getters --------------------------------------------------------

    public int getAllNodes() {
        return allNodes;
    }

    @Override
    public int getCellHeight() {
        return cellHeight;
    }

    @Override
    public int getCellWidth() {
        return cellWidth;
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    public int getDefaultChibiHeight() {
        return defaultChibiHeight;
    }

    public int getDefaultChibiWidth() {
        return defaultChibiWidth;
    }

    @Override
    public int getEnemyId() {
        return enemyId;
    }

    public int getI() {
        return index;
    }

    public int getMovedX() {
        return movedX;
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    public Graph getGraph() {
        return graph;
    }

    public Vertex[] getVertices() {
        return vertices;
    }

    @Override
    public Bitmap getChibiBitmap() {
        return chibiBitmap;
    }

    @Override
    public Bitmap getDymekCzekaj3() {
        return dymekCzekaj3;
    }

    @Override
    public Bitmap getHitBitmap() {
        return hitBitmap;
    }

    @Override
    public Bitmap getMapMainImageResized() {
        return mapMainImageResized;
    }

    @Override
    public Bitmap getMapPvpArenaImageResized() {
        return mapPvpArenaImageResized;
    }

    @Override
    public Bitmap getMapShopImageResized() {
        return mapShopImageResized;
    }

    @Override
    public Bitmap getPlayerBitmap() {
        return playerBitmap;
    }

    public PaintTemplates getPt() {
        return pt;
    }

    @Override
    public Canvas getCanvas() {
        return canvas;
    }

    @Override
    public Context getGameContext() {
        return gameContext;
    }


    public ChibiCharacter<GamePvpSurface> getChibi1() {
        return chibi1;
    }

    @Override
    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public Player getPlayerPvp() {
        return playerPvp;
    }

    @Override
    public List<WolfEnemy> getEnemies() {
        return enemies;
    }

    public GameMainFragment getGameMainFragment() {
        return gameMainFragment;
    }

    public OnSurfaceViewCreated getOnSurfaceViewCreated() {
        return onSurfaceViewCreated;
    }

    @Override
    public EBMap getCurrentMap() {
        return currentMap;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public TextView getTv1Player() {
        return tv1Player;
    }

    public TextView getTv2Player() {
        return tv2Player;
    }

    //////////////////////////////////////////////////////////////////////////////
    // GameSurface core methods -----------------------------------------------------------------------
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public void draw(Canvas canvas) {
        // Canvas is stored first because drawMapBitmap and drawObjects take it from getCanvas
        // rather than from a parameter.
        super.draw(canvas);
        this.setCanvas(canvas);
        // Order sets layering: the map is the background, characters sit on it, and grid lines are
        // drawn over both.
        drawMapBitmap();
        drawObjects();
        drawFieldLines(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getLayoutParams is overridden to return this class's field, so the surface's layout
        // params must be set on that field before the first measure, or the width and height
        // writes below have nothing to write to.
        setLayoutParams(getLayoutParams());

        DisplayMetrics metrics = getGameContext().getResources().getDisplayMetrics();
        this.setScreenWidth(metrics.widthPixels);
        this.setScreenHeight(metrics.heightPixels);

        // Cell size is the display divided into 7 columns and 12 rows. For a 1080x1920 display,
        // cellWidth = 154 and cellHeight = 160, so the surface is sized to 6 columns by 5 rows:
        // 924 by 800 pixels.
        this.setCellWidth(getScreenWidth() / GameSurface.COLUMN_NUMBER_ON_SCREEN);
        this.setCellHeight(getScreenHeight() / GameSurface.ROW_NUMBER_ON_SCREEN);

        this.layoutParams.width = this.getCellWidth() * 6;
        this.layoutParams.height = this.getCellHeight() * 5;

        setLayoutParams(this.layoutParams);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Order matters: dimensions need cell sizes from onMeasure, initMaps scales by cell sizes,
        // and initObjects needs the chibi bitmap and the current map, so all of it must finish
        // before the loop thread starts drawing.
        initInitialDimensions();
        initFirstMap();
        initBitmaps();
        initMaps();
        initObjects();

        // game loop thread
        this.setGameThread(new GameThread<>(this, holder));
        this.getGameThread().setRunning(true);
        this.getGameThread().start();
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
        // Feeds every event to the gesture detector from initObjects, calls performClick for
        // accessibility, and returns true so the view keeps receiving the rest of each gesture
        // after ACTION_DOWN.
        gestureDetector.onTouchEvent(event);
        performClick();
        return true;
    }

    @Override
    public void initObjects() {
        this.chibi1 = new ChibiCharacter<>(this, this.getChibiBitmap(), 3, 3);

        // Centers the chibi in node 13's cell: x = cellWidth * col + cellWidth / 2 - width / 2.
        // With col 2, cellWidth 154 and a chibi 60 wide: 308 + 77 - 30 = 355. A missing col or row
        // puts that coordinate at 0.
        Integer chibiNode13Col = this.getCurrentMap().getColAndRowFromNode(13).get("col");
        Integer chibiNode13Row = this.getCurrentMap().getColAndRowFromNode(13).get("row");
        this.chibi1.setX(chibiNode13Col != null ? (this.getCellWidth() * chibiNode13Col + this.getCellWidth() / 2 - this.chibi1.getWidthSmaller() / 2) : 0);
        this.chibi1.setY(chibiNode13Row != null ? (this.getCellHeight() * chibiNode13Row + this.getCellHeight() / 2 - this.chibi1.getHeightSmaller() / 2) : 0);

        // The context must be a GameActivity; the PvP player object is owned there, and this
        // surface only positions and draws it.
        this.playerPvp = ((GameActivity) this.getGameContext()).getPlayerPvp();
        Integer node16col = this.getCurrentMap().getColAndRowFromNode(16).get("col");
        Integer node16row = this.getCurrentMap().getColAndRowFromNode(16).get("row");
        // Unlike the chibi, the player is placed at the top-left corner of node 16's cell, not
        // centered.
        this.playerPvp.setX(node16col != null ? this.getCellWidth() * node16col : 0);
        this.playerPvp.setY(node16row != null ? this.getCellHeight() * node16row : 0);

        // Records the chibi's starting size so it can be read later through getDefaultChibiWidth
        // and getDefaultChibiHeight.
        this.defaultChibiWidth = this.chibi1.getWidthSmaller();
        this.defaultChibiHeight = this.chibi1.getHeightSmaller();

        // Paints must exist before the first frame, since drawMapBitmap and drawFieldLines read
        // pt.pMap and pt.pBlack.
        pt = PaintTemplates.getInstance(this.getGameContext());

        // onTouchEvent depends on this detector, which is assigned only here during surface
        // creation; gestures go to GestureListenerPvpArena.
        this.setGestureDetector(new GestureDetector(this.getGameContext(), new GestureListenerPvpArena()));
    }

    @Override
    public void initFirstMap() {
        // Builds the arena and its graph only when no map is set yet, so a surface created again
        // keeps the existing map and graph.
        this.allNodes = 96;
        if (this.getCurrentMap() == null) {
            EBMap newMap = new MapPvpArena(this.allNodes, this);
            this.setCurrentMap(newMap);
            configureAndchangeMap(allNodes, newMap);
        }
    }

    @Override
    public void drawObjects() {
        this.chibi1.draw(this.getCanvas());
        // Player is drawn after the chibi, so it is painted over the chibi where they overlap.
        this.playerPvp.draw(this.getCanvas());
    }

    @Override
    public void drawMapBitmap() {
        // The arena bitmap is drawn at the origin at its prescaled size; initMaps must have run
        // first or the bitmap is null.
        this.getCanvas().drawBitmap(this.getMapPvpArenaImageResized(), 0, 0, this.pt.pMap);
    }

    @Override
    protected void initMaps() {
        // Reads the arena TMX file and renders every layer, index 0 up to layers.size(), into one
        // bitmap. That bitmap is scaled to tile count times cell size. For 6 by 5 tiles with 154
        // by 160 cells, that is 924 by 800. Filtering is off, so tile pixels stay sharp.
        TileMapData tileMapData = TmxLoader.readTMX("endlessblow_pvp_arena.tmx", this.getGameContext());
        int width = tileMapData.width;
        int height = tileMapData.height;
        int start = 0;
        int end = tileMapData.layers.size();
        Bitmap bitmap = TmxLoader.createBitmap(tileMapData, this.getGameContext(), start, end);
        this.setMapPvpArenaImageResized(Bitmap.createScaledBitmap(bitmap, width * this.getCellWidth(), height * this.getCellHeight(), false));

    }

    //////////////////////////////////////////////////////////////////////////////
    // GamePvpSurface own methods -----------------------------------------------------------------------
    //////////////////////////////////////////////////////////////////////////////

    private void initInitialDimensions() {
        // On first creation currentMap is still null, so the layout is not resized to the map
        // here. Column and row counts then come from the view's current size by integer division,
        // for example 924 / 154 = 6. cellWidth and cellHeight must be nonzero, so onMeasure must
        // have run.
        if (this.getCurrentMap() != null) {
            this.setWidthHeightOfLayout(this.getCurrentMap());
        }
        this.setColumnCount(this.getWidth() / this.getCellWidth());
        this.setRowCount(this.getHeight() / this.getCellHeight());
    }

    private void initBitmaps() {
        // Decodes the sprite sheets and images from app resources at full size; characters built
        // later take their bitmaps from these getters.
        this.setPlayerBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.other_player));
        this.setChibiBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.chibi1));
        this.setHitBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.hit));
        this.setDymekCzekaj3(BitmapFactory.decodeResource(this.getResources(), R.drawable.dymek_czekaj_3));
    }

    @Override
    public void updateBitmapObjects() {
        this.chibi1.update();
        // Only one enemy is updated per call, the one selected by enemyId.
        this.enemies.get(this.enemyId - 1).update();
    }

    void drawFieldLines(Canvas canvas) {
        // Line count is width / cellWidth, rounded down. For 924 / 154 = 6, vertical lines sit at
        // x = 0, 154, …, 770, each shifted by movedX. Horizontal lines follow the same pattern
        // down the height.
        for (int i = 0; i < this.getWidth() / this.getCellWidth(); i++) {
            canvas.drawLine(i * this.getCellWidth() + this.movedX, 0, i * this.getCellWidth() + this.movedX, this.getHeight(), this.pt.pBlack);
        }
        for (int i = 0; i < this.getHeight() / this.getCellHeight(); i++) {
            canvas.drawLine(0, i * this.getCellHeight(), this.getWidth(), i * this.getCellHeight(), this.pt.pBlack);
        }
    }

    @Override
    public void setWidthHeightOfLayout(EBMap map) {
        // Sizes the layout to the whole map, columns times cellWidth by rows times cellHeight,
        // using this class's own cell fields.
        this.layoutParams.width = this.getCellWidth() * map.getColNumber();
        this.layoutParams.height = this.getCellHeight() * map.getRowNumber();
        setLayoutParams(layoutParams);
    }

    public void configureAndchangeMap(int allNodes, EBMap newMap) {
        // The graph comes from the map, and the map creates its vertices and edges. Edges are then
        // copied into the graph with their weights. The first edge that throws stops the loop; it
        // is logged and the edges after it are skipped. The map becomes current only after this.
        this.setGraph(newMap.getGraph());
        newMap.addVertex();

        this.vertices = new Vertex[allNodes];
        this.vertices = newMap.getVertices();

        newMap.createEdges();
        Graph gra = this.getGraph();

        List<Edge> edges = newMap.getEdges();

        try {
            for (Edge edge : edges) {
                gra.addEdge(edge.getOne(), edge.getTwo(), edge.getWeight());
            }
        } catch (Exception e) {
            Log.e("Adding edge er: ", e.toString());
        }

        this.setCurrentMap(newMap);
    }

}
