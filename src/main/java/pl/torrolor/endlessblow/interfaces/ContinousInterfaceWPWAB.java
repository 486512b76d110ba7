package pl.torrolor.endlessblow.interfaces;

/**
 *
 * ContinousInterfaceWPWAB
 *
 * Marker interface
 *
 */
public interface ContinousInterfaceWPWAB {
}
