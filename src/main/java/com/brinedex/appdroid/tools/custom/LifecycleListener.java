/*
 * Two argument-free callbacks; an implementer reacts to each, returning nothing.
 */
package com.brinedex.appdroid.tools.custom;

/**
 * Told by MainActivity when it stops and when it resumes.
 */
public interface LifecycleListener {
    void onActivityStop();

    void onActivityResume();
}
