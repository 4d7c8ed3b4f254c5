/*
 * Tracks whether the user is outdoors or inside a specific building, and posts each change to
 * LiveData observers. A shared instance is held in currentTransition. Repeated calls that would
 * not change the state post nothing.
 */
package com.calvitia.ui.managers;

import androidx.lifecycle.LiveData;

import java.util.Objects;

/**
 * Singleton LiveData that publishes indoor/outdoor transitions of the user.
 */
public class UserPropertyChangeLiveData extends LiveData<UserPropertyChangeLiveData.Transition> {

  private static UserPropertyChangeLiveData instance;
  /**
   * Public and mutable. It starts as outside, so an initial goOutdoor call posts nothing.
   */
  public Transition currentTransition = new TransitionOutside();

  private UserPropertyChangeLiveData() {
  }

  public synchronized static UserPropertyChangeLiveData getInstance() {
    if (instance == null) {
      instance = new UserPropertyChangeLiveData();
    }
    return instance;
  }


  /**
   * Moving from building 5 to building 7 posts a new value, because the two TransitionInside
   * objects compare by buildingId.
   */
  public void goInside(int inBuildingId) {
    TransitionInside transitionInside = new TransitionInside(inBuildingId);
    //don't update if the transition is same
    if (currentTransition.equals(transitionInside)) return;
    currentTransition = transitionInside;
    // postValue works from any thread but delivers later on the main thread, and rapid posts may
    // collapse into only the latest one. The duplicate check therefore compares against
    // currentTransition, which changes immediately, rather than getValue().
    postValue(transitionInside);
  }

  public void goOutdoor() {
    //don't update if the transition is same
    if (currentTransition instanceof TransitionOutside) return;
    currentTransition = new TransitionOutside();
    postValue(currentTransition);
  }

  /**
   * marker interface for our sealed class
   */
  interface Transition {
  }

  public static class TransitionInside implements Transition {
    public TransitionInside(int buildingId) {
      this.buildingId = buildingId;
    }

    int buildingId;

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof TransitionInside)) return false;
      TransitionInside that = (TransitionInside) o;
      return buildingId == that.buildingId;
    }

    @Override
    public int hashCode() {
      return Objects.hash(buildingId);
    }
  }

  /**
   * Every TransitionOutside equals every other, so all outdoor states are treated as one.
   */
  public static class TransitionOutside implements Transition {
    @Override
    public boolean equals(Object o) {
      return o instanceof TransitionOutside;
    }
  }

}
