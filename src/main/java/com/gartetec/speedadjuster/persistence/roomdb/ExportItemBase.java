/*
 * Empty base through which package classes implement ExportRequest.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import com.gartetec.speedadjuster.export.ExportRequest;

abstract class ExportItemBase implements ExportRequest {
}
