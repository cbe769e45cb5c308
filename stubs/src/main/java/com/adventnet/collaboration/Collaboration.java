// Stand-in for the maker's Collaboration bean type; the library only casts the "CollaborationBean"
// bean to it (GraphicsPersistence.getCollaborationBean) and calls no members.
package com.adventnet.collaboration;

public interface Collaboration {
}
