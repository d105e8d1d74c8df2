/*
 * Extends the member profile with resource URIs and counters, so one object carries both. The
 * class declares no constructor or setters, so the added fields stay null or 0 unless something
 * writes the fields directly, such as reflection-based deserialization; the getters only read
 * them.
 */
package com.selrozo.movescount.model;

public class PrivateMemberReadOnly extends PrivateMember {
  private String ActivitiesURI;
  private String FollowersURI;
  private String FollowingURI;
  private String GroupsURI;
  private String ImageURI;
  private String ImageURI128;
  private String ImageURI222;
  private String ImageURIOriginal;
  private String SelfURI;
  private String ShoutFeedURI;
  /**
   * These counters are primitive ints, so an absent value reads as 0 and cannot be told apart from
   * a real zero.
   */
  private int MemberID;
  private int NumberOfFollowers;
  private int NumberOfMoves;
  private int PhotoCount;
  private int MaxPhotoCount;
  private int PublicityLevel;

  public String getActivitiesURI() {
    return ActivitiesURI;
  }

  public String getFollowersURI() {
    return FollowersURI;
  }

  public String getFollowingURI() {
    return FollowingURI;
  }

  public String getGroupsURI() {
    return GroupsURI;
  }

  public String getImageURI() {
    return ImageURI;
  }

  public String getImageURI128() {
    return ImageURI128;
  }

  public String getImageURI222() {
    return ImageURI222;
  }

  public String getImageURIOriginal() {
    return ImageURIOriginal;
  }

  public String getSelfURI() {
    return SelfURI;
  }

  public String getShoutFeedURI() {
    return ShoutFeedURI;
  }

  public int getMemberID() {
    return MemberID;
  }

  public int getNumberOfFollowers() {
    return NumberOfFollowers;
  }

  public int getNumberOfMoves() {
    return NumberOfMoves;
  }

  public int getPhotoCount() {
    return PhotoCount;
  }

  public int getMaxPhotoCount() {
    return MaxPhotoCount;
  }

  public int getPublicityLevel() {
    return PublicityLevel;
  }
}
