/*
 * installProfile has the shape of a Kotlin suspending call: a trailing Continuation and an Object
 * result.
 */
package store;

import flow.DataFlow;

import functions.ProfileInstallParams;

import kotlin.coroutines.Continuation;

/** Installs profiles and hands out the stored data. */
public interface ProfileSource {
    Object installProfile(ProfileInstallParams params, Continuation continuation);

    DataFlow getFlow();
}
