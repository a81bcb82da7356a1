/*
 * Gathers location and network signals. getPlayerCity fetches a JSON zone record asynchronously
 * and stores the most specific place name, which isHitCity compares with a list. Other methods
 * read SIM state, the last GPS fix through Geocoder, VPN transport and the first non-loopback IPv4
 * address. mContext is set only in getPlayerCity, and hasSimCard, getAddress and isHitIp read it,
 * so getPlayerCity must run first. isHitIp also needs cacheLocalIpAddress first, or it reports
 * true.
 */
package com.evrimex.base.util.data;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrimex.base.util.common.StringUtil;
import com.evrimex.base.util.common.ZyLog;
import com.evrimex.base.util.net.ApiRequest;
import com.evrimex.base.util.net.IApiListener;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CityUtil {
    private static final String URL = "https://api.bilibili.com/x/web-interface/zone";
    /**
     * Static and initially empty. Empty means not yet cached, and cacheLocalIpAddress fills it
     * once.
     */
    private static String localIp = "";
    private Context mContext;
    private String mCity;

    public static CityUtil getInstance() {
        return SingleTon.util;
    }

    public static final class SingleTon {
        private static final CityUtil util = new CityUtil();

        private SingleTon() {
        }
    }


    /**
     * The result arrives later through the callback, so current() returns null until a parse
     * succeeds. A failure only logs.
     */
    public void getPlayerCity(final Context context) {
        mContext = context;
        new ApiRequest.Builder(URL).build().executeGet(new IApiListener() {
            @Override
            public void onFailed(int code, String error) {
                ZyLog.showLog("getPlayerCity Failed ->" + error);
            }

            @Override
            public void onSuccess(String result) {
                parseCity(result);
            }
        });
    }


    /**
     * Accepts only code 0 and takes the first present key among city, province and country. For
     * example, data {"province":"X","country":"Y"} sets mCity to X. If none is present, or parsing
     * fails, mCity keeps its earlier value.
     */
    private void parseCity(String result) {
        if (StringUtil.isEmpty(result)) {
            ZyLog.showError("当前城市 获取失败。");
            return;
        }

        try {
            JSONObject zoneInfo = new JSONObject(result);
            int code = zoneInfo.optInt("code");
            if (code == 0) {
                JSONObject dataInfo = zoneInfo.optJSONObject("data");
                if (dataInfo != null) {
                    if (dataInfo.has("city")) {
                        mCity = dataInfo.optString("city");
                    } else if (dataInfo.has("province")) {
                        mCity = dataInfo.optString("province");
                    } else if (dataInfo.has("country")) {
                        mCity = dataInfo.optString("country");
                    }
                }
            }
        } catch (JSONException e) {
            ZyLog.showException("Bili Bili City exception", e);
        }
    }


    public String current() {
        return mCity;
    }


    /**
     * Unknown and absent states count as no SIM, and every other state, locked ones included,
     * counts as present. Any exception, including one from a null mContext, returns false.
     */
    public boolean hasSimCard() {
        boolean hasSim = false;
        try {

            TelephonyManager telephonyManager = ((TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE));

            int simState = telephonyManager.getSimState();
            switch (simState) {
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    ZyLog.showLog("SIM_STATE_UNKNOWN ：false");
                    break;
                case TelephonyManager.SIM_STATE_ABSENT:
                    ZyLog.showLog("SIM_STATE_ABSENT ：false");
                    break;
                default:
                    hasSim = true;
                    break;
            }
            return hasSim;
        } catch (Exception e) {
            ZyLog.showException("获取sim卡失败", e);
            ZyLog.showLog("false 有卡：");
            return false;
        }
    }


    /**
     * Exact, case-sensitive match through TextUtils.equals. A null or empty list, or no city yet,
     * returns false.
     */
    public boolean isHitCity(List<String> lockCityList) {
        if (lockCityList == null || lockCityList.isEmpty() || mCity == null)
            return false;

        for (String city : lockCityList) {
            if (TextUtils.equals(city, mCity))
                return true;
        }

        return false;
    }

    /**
     * Uses only the last known GPS fix, with no new location request, and asks for one geocoder
     * result. Each result appends "country locality", and a null field appears as the text "null".
     * A missing permission or a geocoder failure is caught and leaves the empty string.
     */
    public String getAddress() {
        String add = "";
        try {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                Geocoder geoCoder = new Geocoder(mContext);
                List<Address> address = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (address != null && address.size() > 0) {
                    for (int i = 0; i < address.size(); i++) {
                        Address address1 = address.get(i);
                        {
                            add += address1.getCountryName() + " " + address1.getLocality();
                        }
                    }

                }
            }

        } catch (Exception e) {
            ZyLog.showException("获取经纬度转为城市失败", e);
        }

        return add;
    }


    /**
     * True when the cached IP is null, empty or equals the fixed placeholder text, or when a VPN
     * is active. Any of these alone is enough.
     */
    public boolean isHitIp() {
        boolean isDown = false;
        if (localIp == null || localIp.isEmpty() || localIp.equals("未知地区") || isUseVpn(mContext)) {
            isDown = true;
        }
        return isDown;
    }

    /**
     * Returns false whenever the service, the active network or its capabilities come back null.
     * Otherwise it reports whether that network uses VPN transport.
     */
    public boolean isUseVpn(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) {
            return false;
        }
        NetworkCapabilities networkCapabilities
                = connectivityManager.getNetworkCapabilities(activeNetwork);
        if (networkCapabilities == null) {
            return false;
        }

        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }


    /**
     * Returns at once after a non-empty IP is cached. If no address is found, getHostAddress on
     * null throws, the exception is caught, and ip stays empty so a later call tries again.
     */
    public void cacheLocalIpAddress() {

        if (!localIp.isEmpty())
            return;

        String ip = "";
        try {
            ip = getLocalInetAddress().getHostAddress();
        } catch (Exception e) {
            ZyLog.showException("ip 获取失败了", e);
        }

        ZyLog.showLog("ip_str ：" + ip);
        localIp = ip;
    }


    /**
     * Scans interfaces in order and takes the first address that is not loopback and has no colon
     * in its text form, so IPv6 is skipped. Rejected addresses reset ip to null, so the result is
     * null when nothing matches or a SocketException occurs.
     */
    public InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            Enumeration<NetworkInterface> en_netInterface =
                    NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {
                NetworkInterface ni = en_netInterface.nextElement();
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }

                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            ZyLog.showException("ip 获取失败", e);
        }
        return ip;
    }
}
