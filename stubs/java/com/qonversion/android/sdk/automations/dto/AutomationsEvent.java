// Stand-in for the Qonversion SDK's AutomationsEvent.
package com.qonversion.android.sdk.automations.dto;

public class AutomationsEvent {
}
