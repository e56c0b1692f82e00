/*
 * Global static switches; debugSanHao picks Url's base host and LoginBlock's organization key
 * name.
 */
package tv.buka.sdk.config;

public class Debug {
    /* 测试环境 */
    public static boolean debugSanHao = false;
    
    /* 打印用户登陆的过程记录 */
    public static boolean debugUserLogin = false;
    
    /* 用户登陆出错模拟 */
    public static boolean debugUserLoginError = false;
}
