/*
 * Stand-in for audio_service's host activity (the audio_service plugin can't be had here): as
 * there, it is a FlutterActivity that the app's activity extends.
 */
package com.ryanheise.audioservice;

import io.flutter.embedding.android.FlutterActivity;

/**
 * Each create gets a new engine, whereas audio_service's activity reuses a shared cached one.
 */
public class AudioServiceActivity extends FlutterActivity {}
