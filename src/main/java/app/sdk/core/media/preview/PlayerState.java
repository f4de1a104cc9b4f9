/*
 * The six states of a player's status; TextureViewPlayer starts at PLAYER_IDLE.
 */
package app.sdk.core.media.preview;

public enum PlayerState {
    PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED, PLAYER_STOP, PLAYER_ERR, PLAYER_END
}
