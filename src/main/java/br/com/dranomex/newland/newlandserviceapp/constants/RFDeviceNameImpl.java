/*
 * Binder implementation of RFDeviceName that overrides nothing from its Stub base.
 */
package br.com.dranomex.newland.newlandserviceapp.constants;

import br.com.dranomex.newland.newlandservice.constants.RFDeviceName;

public class RFDeviceNameImpl extends RFDeviceName.Stub {

}
