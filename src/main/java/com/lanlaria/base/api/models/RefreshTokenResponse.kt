/*
 * Body type for token renewal, with no fields; the token comes from a header.
 */
package com.lanlaria.base.api.models

class RefreshTokenResponse
