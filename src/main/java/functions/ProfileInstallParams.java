package functions;

/** What a profile install is asked to do. */
public interface ProfileInstallParams {}
