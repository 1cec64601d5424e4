package ciphers;

/** A cipher for the secure storage, made by c_2.createStorageCipher. */
public interface StorageCipher {}
