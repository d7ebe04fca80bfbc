/*
 * Holds no state; MainFragment obtains it through ViewModelProviders.
 */
package com.cydemex.rpg.forlands;

import androidx.lifecycle.ViewModel;

public class MainViewModel extends ViewModel {
}
