/*
 * Describes the game server's HTTP endpoints for Retrofit, which builds the implementation at
 * runtime. Each method issues one request: @Query arguments are appended to the URL as query
 * parameters, and @Body arguments are serialized by the registered converter. Methods returning
 * Call do nothing until execute or enqueue is called. The Observable variants need an RxJava call
 * adapter factory on the Retrofit builder and send their request on subscription. Every path
 * starts with a slash, so it replaces any path segment of the base URL rather than being appended
 * to it.
 */
package pl.torrolor.endlessblow.interfaces;

import io.reactivex.Observable;

import java.util.List;

import pl.torrolor.endlessblow.dto.UsersOnlineDto2;
import pl.torrolor.endlessblow.model.ChatMsg;
import pl.torrolor.endlessblow.model.PlayerStatistics;
import pl.torrolor.endlessblow.model.PvpReport;
import pl.torrolor.endlessblow.model.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 *
 * Basic interface for API
 *
 */
public interface ApiInterface {

  /**
   * The User is serialized as the request body and the reply comes back as a plain String, so
   * callers must parse the server's answer themselves.
   */
  @POST("/login")
  Call<String> checkLogin(@Body User user);

  @POST("/forgot_password")
  Call<String> forgotPassword(@Body String email);

  /**
   * The parameter key here is name, while setUserPing and several others use login. Each key must
   * match what the server reads, so renaming the Java parameter is harmless but changing the
   * annotation value is not.
   */
  @GET("/logout")
  Call<String> logout(@Query("name") String login);

  @GET("/setUserPing")
  Call<String> setUserPing(@Query("login") String login);

  @GET("/getMaxUsersOnline")
  Call<String> getMaxUsersOnline();

  @GET("/getUsersOnline")
  Call<String> getUsersOnline();

  @POST("/addUser")
  Call<String> addUser(@Body User user);

  @GET("/getAllUsers")
  Call<String> getAllUsers();

  @GET("/getUsers")
  Call<List<User>> getUsers();

  @GET("/getSpecificUsers")
  Call<List<User>> getSpecificUsersNames(@Query("pattern") String pattern, @Query("isOnline") boolean isOnline);

  @GET("/updateExp")
  Call<String> updateExp(@Query("name") String name, @Query("exp") int exp);

  @GET("/getLvlAndExp")
  Call<User> getLvlAndExp(@Query("name") String login);

  /**
   * This hits the same endpoint as getExp below, but returns an Observable for reactive callers.
   * getLevel2, getGold2 and getUsersOnlinePositions2 pair with their Call counterparts in the same
   * way.
   */
  @GET("/getExp")
  Observable<String> getExp2(@Query("name") String login);

  @GET("/getExp")
  Call<String> getExp(@Query("name") String login);

  @GET("/getStrength")
  Call<String> getStrength(@Query("name") String login);

  @GET("/getAttackSpeed")
  Call<String> getAttackSpeed(@Query("name") String login);

  @GET("/getHpAkt")
  Call<String> getHpAkt(@Query("name") String login);

  @GET("/getMpAkt")
  Call<String> getMpAkt(@Query("name") String login);

  @GET("/getHpMax")
  Call<String> getHpMax(@Query("name") String login);

  @GET("/getMpMax")
  Call<String> getMpMax(@Query("name") String login);

  @GET("/getLevel")
  Call<String> getLevel(@Query("name") String login);

  @GET("/addGold")
  Call<String> addGold(@Query("name") String login, @Query("gold") int gold);

  @GET("/getGold")
  Call<String> getGold(@Query("name") String login);

  @GET("/getLevel")
  Observable<String> getLevel2(@Query("name") String login);

  @GET("/getGold")
  Observable<String> getGold2(@Query("name") String login);

  @GET("/setHpAkt")
  Call<String> setHpAkt(@Query("name") String login, @Query("hp")int hp);

  @GET("/setMpAkt")
  Call<String> setMpAkt(@Query("name") String login, @Query("mp")int mp);

  @GET("/getPointsUnass")
  Call<String> getPointsUnass(@Query("name") String login);

  @GET("/setPointsUnass")
  Call<String> setPointsUnass(@Query("name") String login, @Query("pointsUnass")int pointsUnass);

  @GET("/setPointsAss")
  Call<String> setPointsAss(@Query("name") String login, @Query("pointsAss")int pointsAss);


  @GET("/addHpAfterRewardedAd")
  Call<String> addHpAfterRewardedAd(@Query("name") String login);

  /**
   * The long goes out as its decimal digits, so a value of 1500 becomes lastVisited=1500 in the
   * query string.
   */
  @GET("/setUserLastVisited")
  Call<String> setUserLastVisited(@Query("name") String login, @Query("lastVisited") long lastVisited);

  @GET("/setStrengthStat")
  Call<String> setStrengthStat(@Query("name") String login, @Query("newStrengthStat")int newStrengthStat);

  @GET("/setAttackSpeedStat")
  Call<String> setAttackSpeedStat(@Query("name") String login, @Query("newAttackSpeedStat")int newAttackSpeedStat);

  @GET("/setHpStat")
  Call<String> setHpStat(@Query("name") String login, @Query("newHpStat")int newHpStat);

  @GET("/setMpStat")
  Call<String> setMpStat(@Query("name") String login, @Query("newMpStat")int newMpStat);

  @GET("/setNewLevel")
  Call<String> setNewLevel(@Query("name") String login);

  @GET("/setNewPointsUnass")
  Call<String> setNewPointsUnass(@Query("name") String login);

  @GET("/getUsersOnlinePositions")
  Call<List<UsersOnlineDto2>> getUsersOnlinePositions();

  @GET("/getUsersOnlinePositions")
  Observable<List<UsersOnlineDto2>> getUsersOnlinePositions2();

  /**
   * Void tells Retrofit to discard the response body, so only the HTTP status reaches the caller.
   */
  @GET("/addPvpReport")
  Call<Void> addPvpReport(@Query("date") long date, @Query("login1") String login1, @Query("login2") String login2,
                          @Query("whoWon") String whoWon);

  @GET("/getPvpReports")
  Call<List<PvpReport>> getPvpReports(@Query("login") String login);

  @GET("/fight")
  Call<String> fight(@Query("login1") String login1, @Query("login2") String login2, @Query("isFinished") boolean isFinished,
                     @Query("winner") String winner);

  /**
   * The converter turns the reply body into a Boolean, unlike most endpoints here, which return
   * raw Strings.
   */
  @GET("/isFighting")
  Call<Boolean> isFighting(@Query("login1") String login1, @Query("login2") String login2);

  @GET("/whomPlayerWasAttackedBy")
  Call<String> whomPlayerWasAttackedBy(@Query("login") String login);

  @GET("/getChatMsgs")
  Call<List<ChatMsg>> getChatMsgs();

  @GET("/addChatMsg")
  Call<String> addChatMsg(@Query("name") String login, @Query("msg")String msg);

  @GET("/updateFcmToken")
  Call<String> updateFcmToken(@Query("login") String login, @Query("token") String token);

  @GET("/server_info")
  Call<String> getServerInfo();

  @GET("/getPlayerStatistics")
  Call<PlayerStatistics> getPlayerStatistics(@Query("name") String login);

}
