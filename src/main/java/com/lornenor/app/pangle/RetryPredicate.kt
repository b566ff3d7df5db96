package com.lornenor.app.pangle
