package app.syvovik.enums;

/** A list whose element i is the constant of ordinal i. */
public interface EnumIndexedList {}
