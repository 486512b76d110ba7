package pl.torrolor.endlessblow.interfaces;

/**
 *
 * ContinousInterfaceWDIFFW
 *
 * Marker interface
 *
 */
public interface ContinousInterfaceWDIFFW {
}
