// Stand-in for the JieLi DV SDK's command reply callback: code 1 = sent/accepted.
package com.jieli.lib.dv.control.connect.response;

public interface SendResponse {
    void onResponse(Integer code);
}
