package com.heytap.httpdns.domainUnit

/** The domain unit set of a host for a user group (aug); expire 0 means it does not expire. */
class DomainUnitEntity(val dnUnitSet: String, val expire: Long, val host: String, val aug: String, val adg: String)
