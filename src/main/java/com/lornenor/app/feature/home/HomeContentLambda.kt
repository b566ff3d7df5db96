package com.lornenor.app.feature.home
