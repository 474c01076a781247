/*
 * Ad kinds. value is the integer reported to AdResultCallback and Unity.
 */
package com.games.gp.sdks.ad.models;

public class ShowData {
    public enum PushType {
        Null(0), AD(1), Video(2), Banner(3);

        public int value;

        PushType(int value) {
            this.value = value;
        }
    }
}
