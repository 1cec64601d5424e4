package flow;

/** A stream of stored data that a profile source hands out. */
public interface DataFlow {}
