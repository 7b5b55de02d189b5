// Stand-in for the Play Games API (com.google.android.gms.games.Games) with its leaderboards and
// achievements. No server is asked: what the game hands over is kept on the api client, and the
// leaderboard screen is a plain intent naming the leaderboard.
package com.google.android.gms.games;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games
{
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();

    /** Sets the view that games popups are shown over. */
    public static void setViewForPopups( Client client, View popupView )
    {
        client.mPopupView = popupView;
    }

    /** The api client, holding what the game handed to the games service. */
    public static class Client
    {
        public View mPopupView;
        /** The best submitted score of each leaderboard. */
        public final Map<String, Long> mScores = new HashMap<String, Long>();
        public final Set<String> mAchievements = new HashSet<String>();
    }

    public static class Leaderboards
    {
        public Intent getLeaderboardIntent( Client client, String strLeaderboardId )
        {
            return new Intent( "com.google.android.gms.games.SHOW_LEADERBOARD" ).putExtra( "leaderboardId", strLeaderboardId );
        }

        public void submitScore( Client client, String strLeaderboardId, long nScore )
        {
            client.mScores.merge( strLeaderboardId, nScore, Math::max );
        }
    }

    public static class Achievements
    {
        public void unlock( Client client, String strAchievementId )
        {
            client.mAchievements.add( strAchievementId );
        }
    }
}
