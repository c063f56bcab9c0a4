/*
 * Holds the user's unlocks, rated flag, favorite game and high scores as one shared object. The
 * first call to get() fetches it through DataSave's get under the key "userData", and later calls
 * reuse the cached instance.
 */
package extend.save;

public class UserData extends DataSave {
    private static UserData instance;
    //fields
    public UnlockSet unlockSet = new UnlockSet();
    public boolean rated = false;
    public FavoriteGame favoriteGame = new FavoriteGame();
    public HighScore highScore = new HighScore();

    //singleton
    public static UserData get(){
        if(instance == null)
            instance = get("userData",UserData.class);
        return instance;
    }
}
