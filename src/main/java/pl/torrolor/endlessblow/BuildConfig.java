package pl.torrolor.endlessblow;

public final class BuildConfig {
}
