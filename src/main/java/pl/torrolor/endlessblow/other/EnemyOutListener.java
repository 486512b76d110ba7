package pl.torrolor.endlessblow.other;

/**
 * Told when an enemy is out of the game: it left the map and is dropped (enemyInOnMemory), or it
 * was killed (enemyInDead).
 */
public interface EnemyOutListener {

    void enemyInOnMemory();

    void enemyInDead();
}
