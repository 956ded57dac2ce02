/*
 * Names three editing modes: video to audio, cutting and merging.
 */
package com.zalretra.audioeditor;

public enum Edittor {
    VIDEOTOAUDIO,AUDIOCUTTER, AUDIOMERGER;

}
