/*
 * Stand-in for androidx.fragment's FragmentManagerViewModel, whose real constructor is not
 * public: a view model that remembers whether its state is saved automatically.
 */
package androidx.fragment.app;

import androidx.lifecycle.ViewModel;

/**
 * Holds only this flag; the library class also keeps retained fragments and child stores.
 */
public final class FragmentManagerViewModel extends ViewModel {
    public final boolean stateAutomaticallySaved;

    public FragmentManagerViewModel(boolean stateAutomaticallySaved) {
        this.stateAutomaticallySaved = stateAutomaticallySaved;
    }
}
